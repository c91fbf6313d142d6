/*
 * Converts AiRequest to and from a JSON object holding a context string and a messages array.
 * Reading walks the keys once, sends each known key to its adapter and discards unknown ones. It
 * requires both fields before building the request. Writing emits context, then messages. Moshi's
 * list adapter handles the nested array and resolves each element through the AiMessage adapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AiRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AiRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("context", "messages")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "context")
    /**
     * The parameterized List<AiMessage> type makes Moshi return an adapter that reads and writes
     * an array of message objects, not a raw list.
     */
    private val listOfAiMessageAdapter: JsonAdapter<List<AiMessage>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AiMessage::class.java),
        emptySet(),
        "messages",
    )

    override fun fromJson(reader: JsonReader): AiRequest {
        var context: String? = null
        var messages: List<AiMessage>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> context = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("context", "context", reader)
                // An empty array gives an empty list and is accepted. A null array, or an element
                // the message adapter rejects, fails here.
                1 -> messages = listOfAiMessageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("messages", "messages", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both checks run after endObject. So {"context":"c"} is read in full before it fails for
        // missing messages.
        return AiRequest(
            context = context ?: throw Util.missingProperty("context", "context", reader),
            messages = messages ?: throw Util.missingProperty("messages", "messages", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: AiRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("context")
        stringAdapter.toJson(writer, value_.context)
        writer.name("messages")
        listOfAiMessageAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AiRequest)"
}
