/*
 * Reads and writes ReporterApplyRequest as a JSON object with a single key. fromJson records in
 * bit 0 of a mask whether note appeared. If it did, the plain constructor is used; otherwise a
 * defaults constructor found by reflection and cached in a shared field applies note's default.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReporterApplyRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReporterApplyRequest>() {
    /**
     * This is the only key, so selectName yields 0 for note and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("note")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "note")

    @Volatile
    private var constructorRef: Constructor<ReporterApplyRequest>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ReporterApplyRequest").append(')') }

    override fun fromJson(reader: JsonReader): ReporterApplyRequest {
        var note: String? = null

        // Cleared bits mark the defaulted parameters that were present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Bit 0 is cleared even for an explicit null, which then overrides the
                    // default.
                    note = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111111110.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {} leaves mask at -1 and takes the else branch, while {"note": null} clears bit
        // 0 and takes this one.
        if (mask == 0b11111111111111111111111111111110.toInt()) {
            return ReporterApplyRequest(
                note = note
            )
        } else {
            // Found once and then reused; the trailing null passed to newInstance fills the marker
            // parameter.
            val localConstructor = this.constructorRef
            ?: ReporterApplyRequest::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            return localConstructor.newInstance(note, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReporterApplyRequest?) {
        // Null input throws instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("note")
        nullableStringAdapter.toJson(writer, value_.note)
        writer.endObject()
    }
}
