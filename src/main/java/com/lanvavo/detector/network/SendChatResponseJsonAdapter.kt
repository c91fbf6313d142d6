/*
 * Converts SendChatResponse to and from JSON through Moshi, with Long and String adapters looked
 * up once at construction. Reading matches each name against a fixed option list and fills
 * nullable locals, then requires all three values to be present. Writing emits id, text and ts in
 * that order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendChatResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SendChatResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "ts")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "text")

  /**
   * Capacity 38 is the exact output length: 21 characters for the prefix, 16 for the class name
   * and 1 for the closing bracket.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SendChatResponse").append(')') }

  public override fun fromJson(reader: JsonReader): SendChatResponse {
    var id: Long? = null
    var text: String? = null
    var ts: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the name's index in options, so the branches must follow the "id",
      // "text", "ts" order; a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        2 -> ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key throws here, after the whole object has been read; an explicit JSON null has
    // already thrown inside the loop.
    return SendChatResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader),
        ts = ts ?: throw Util.missingProperty("ts", "ts", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SendChatResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("ts")
    longAdapter.toJson(writer, value_.ts)
    writer.endObject()
  }
}
