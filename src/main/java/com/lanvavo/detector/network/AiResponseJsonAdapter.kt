/*
 * Converts AiResponse to and from a JSON object whose only required field is the string reply.
 * Reading keeps reply and skips every other key, so extra fields are tolerated. Writing emits just
 * the reply key.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AiResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reply")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "reply")

    override fun fromJson(reader: JsonReader): AiResponse {
        var reply: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"reply":null} fails here as an unexpected null. A second reply key replaces the
                // first.
                0 -> reply = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("reply", "reply", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without reply, such as {"error":"x"}, is read in full and then fails as a
        // missing property.
        return AiResponse(
            reply = reply ?: throw Util.missingProperty("reply", "reply", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: AiResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reply")
        stringAdapter.toJson(writer, value_.reply)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AiResponse)"
}
