/*
 * Reads and writes the JSON form of ChatResponse, whose only key is "messages". fromJson walks the
 * object once, passes the array to Moshi's List<ChatMessageDto> adapter, and builds ChatResponse
 * only after endObject. toJson writes that one key back.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChatResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ChatResponse>() {
    /**
     * selectName returns index 0 for "messages" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messages")

    /**
     * This adapter is resolved once from the Moshi instance at construction. Decoding each
     * ChatMessageDto element is left to whatever adapter that Moshi holds for it.
     */
    private val listOfChatMessageDtoAdapter: JsonAdapter<List<ChatMessageDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ChatMessageDto::class.java), emptySet(), "messages")

    override fun toString(): String = "GeneratedJsonAdapter(ChatResponse)"

    override fun fromJson(reader: JsonReader): ChatResponse {
        var messages: List<ChatMessageDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while a missing key throws later at the
                // constructor call. A repeated key keeps the last value.
                0 -> messages = listOfChatMessageDtoAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("messages", "messages", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ChatResponse(
            messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChatResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messages")
        listOfChatMessageDtoAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }
}
