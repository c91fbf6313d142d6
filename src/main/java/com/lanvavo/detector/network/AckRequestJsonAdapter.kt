/*
 * Decodes and encodes AckRequest as a JSON object whose only known key, "ids", holds an array of
 * longs. Because ids has no default, fromJson needs no mask and builds AckRequest directly. It
 * throws when ids is missing or null and skips unknown keys.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AckRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AckRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ids")


    /**
     * The element type is the boxed Long because generic type arguments are object types, and each
     * array element is decoded through Moshi's Long adapter.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
        emptySet(), "ids")

    override fun toString(): String = "GeneratedJsonAdapter(AckRequest)"

    override fun fromJson(reader: JsonReader): AckRequest {
        var ids: List<Long>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated "ids" key replaces the earlier list, and an empty array yields an
                    // empty list that passes the check.
                    ids = listOfLongAdapter.fromJson(reader)
                    if (ids == null) {
                        throw Util.unexpectedNull("ids", "ids", reader)
                    }
                }
            }
        }
        reader.endObject()
        // ids can be null here only when the key never appeared, since an explicit JSON null has
        // already thrown above.
        return AckRequest(
            ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AckRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfLongAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }
}
