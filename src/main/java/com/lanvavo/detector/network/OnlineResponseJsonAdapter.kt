/*
 * Reads and writes OnlineResponse as a JSON object with a single key, online. fromJson skips
 * unknown keys and rejects a JSON null for online. It tracks in a mask whether online was seen. If
 * it was seen, fromJson calls the normal constructor; if not, it calls a cached reflective
 * defaults constructor that fills in the declared default. toJson always writes the online key.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

public class OnlineResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OnlineResponse>() {
    /**
     * selectName returns 0 for online and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("online")

    @Suppress("UNCHECKED_CAST")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "online")

    @Volatile
    private var constructorRef: Constructor<OnlineResponse>? = null

    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("OnlineResponse").append(')') }

    public override fun fromJson(reader: JsonReader): OnlineResponse {
        var online: Int = 0
        // Bit set when the property was absent and must take its default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    online = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("online", "online", reader)
                    // Plain assignment is enough with one property: -2 is -1 with bit 0 cleared,
                    // marking online as supplied.
                    mask = -2
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask stays -1 only when online never appeared, e.g. for {} or {"other":1}, which routes
        // to the defaults constructor so online becomes 0.
        if (mask == -2) {
            return OnlineResponse(
                online = online
            )
        }
        // Property was absent: use the synthetic defaults constructor.
        val localConstructor: Constructor<OnlineResponse> = this.constructorRef
                ?: OnlineResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        // Bit 0 of mask is set here, so the constructor uses the default for online and ignores
        // the 0 passed in.
        return localConstructor.newInstance(online, mask, null)
    }

    public override fun toJson(writer: JsonWriter, value_: OnlineResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("online")
        intAdapter.toJson(writer, value_.online)
        writer.endObject()
    }
}
