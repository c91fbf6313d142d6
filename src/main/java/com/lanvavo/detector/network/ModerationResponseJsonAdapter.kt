/*
 * Decodes and encodes ModerationResponse as a JSON object with the keys ok, autoChat and
 * updatedAt. fromJson reads the keys in any order and skips unknown ones. It records in a bit mask
 * which of the three it saw. When all three were seen it calls the normal constructor; otherwise
 * it calls a reflective defaults constructor, looked up once and then cached. toJson always writes
 * all three keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

public class ModerationResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ModerationResponse>() {
    /**
     * Key order fixes the indexes selectName returns: 0 for ok, 1 for autoChat and 2 for
     * updatedAt, which the branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "autoChat", "updatedAt")

    @Suppress("UNCHECKED_CAST")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "ok")

    @Suppress("UNCHECKED_CAST")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "updatedAt")

    /**
     * Volatile so a constructor cached by one thread is visible to others; a race at most repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ModerationResponse>? = null

    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("ModerationResponse").append(')') }

    public override fun fromJson(reader: JsonReader): ModerationResponse {
        // These start values only matter when a key is present; for absent keys the mask makes the
        // defaults constructor replace them.
        var ok: Boolean = false
        var autoChat: Boolean = false
        var updatedAt: Long = 0L
        // Bit set for each property that was absent and must take its default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this non-null property fails with a JsonDataException naming
                    // the field and reader path instead of storing false.
                    ok = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("ok", "ok", reader)
                    // Clearing a bit marks the property as supplied; e.g. reading only ok turns -1
                    // into -2, leaving bits 1 and 2 set so autoChat and updatedAt get defaults.
                    mask = mask and 1.inv()
                }
                1 -> {
                    autoChat = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("autoChat", "autoChat", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    updatedAt = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned at the
                    // next name, so unknown keys never stop the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, reached only when ok, autoChat and updatedAt
        // were all read.
        if (mask == -8) {
            return ModerationResponse(
                ok = ok,
                autoChat = autoChat,
                updatedAt = updatedAt
            )
        }
        // Some properties were absent: use the synthetic defaults constructor.
        val localConstructor: Constructor<ModerationResponse> = this.constructorRef
                ?: ModerationResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        // Set bits in mask tell the defaults constructor which parameters to replace with declared
        // defaults; the trailing null fills the marker parameter.
        return localConstructor.newInstance(ok, autoChat, updatedAt, mask, null)
    }

    public override fun toJson(writer: JsonWriter, value_: ModerationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written, even when its value equals a default.
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("autoChat")
        booleanAdapter.toJson(writer, value_.autoChat)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
