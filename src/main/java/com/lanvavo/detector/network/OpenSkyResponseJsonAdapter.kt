/*
 * Converts OpenSkyResponse to and from a JSON object with the keys "time" and "states", using
 * adapters fetched from the Moshi instance once, at construction. fromJson accepts the keys in any
 * order and builds the object only after the whole object has been read. toJson writes both keys
 * in a fixed order and passes a null states value to its adapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OpenSkyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OpenSkyResponse>() {
    /**
     * The position of each name here is the index that selectName returns, so 0 must stay time and
     * 1 must stay states in the branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "states")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "time")

    private val nullableListOfListOfNullableAnyAdapter: JsonAdapter<List<List<Any?>>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Any::class.java)),
            emptySet(), "states")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("OpenSkyResponse").append(')') }

    override fun fromJson(reader: JsonReader): OpenSkyResponse {
        var time: Long? = null
        var states: List<List<Any?>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for time throws here instead of being stored, because the
                // constructor needs a non-null Long.
                0 -> time = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("time", "time", reader)
                // A JSON null for states and a missing states key both leave it null.
                1 -> states = nullableListOfListOfNullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed as well as the name, or the next hasNext call
                    // would see the unread value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If time never appeared, missingProperty throws. If a key appears twice, the last value
        // read is kept.
        return OpenSkyResponse(
                time = time ?: throw Util.missingProperty("time", "time", reader),
                states = states
        )
    }

    override fun toJson(writer: JsonWriter, value_: OpenSkyResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.name("states")
        nullableListOfListOfNullableAnyAdapter.toJson(writer, value_.states)
        writer.endObject()
    }
}
