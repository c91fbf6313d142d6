/*
 * Converts AiMessage to and from a JSON object with the string fields role and content. Reading
 * stores each value in a local, discards unknown keys, and builds the message only after the
 * closing brace. Writing emits role, then content. One string adapter, fetched from Moshi at
 * construction, serves both fields.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AiMessageJsonAdapter(moshi: Moshi) : JsonAdapter<AiMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("role", "content")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "role")

    override fun fromJson(reader: JsonReader): AiMessage {
        var role: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for role, 1 for content and -1 for any other key. If a key
            // repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> role = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("role", "role", reader)
                1 -> content = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is caught only here. For example, {"role":"user"} reads without error but
        // then fails for missing content. An explicit null fails earlier, inside the loop.
        return AiMessage(
            role = role ?: throw Util.missingProperty("role", "role", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: AiMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AiMessage)"
}
