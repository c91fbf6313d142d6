/*
 * Converts UploadResponse to and from a JSON object with three required string keys: url, type and
 * mime. fromJson matches each key against a prebuilt options table and reads every value through
 * one shared String adapter. It skips unknown keys and checks for missing keys only after the
 * whole object is consumed. toJson writes the same three keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadResponse>() {
  /**
   * The position of each name here is the index that selectName returns, so this order must match
   * the 0, 1 and 2 branches in fromJson; -1 means no match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "type", "mime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("UploadResponse").append(')') }

  public override fun fromJson(reader: JsonReader): UploadResponse {
    var url: String? = null
    var type: String? = null
    var mime: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null under a present key throws here instead of counting as missing, and a
          // repeated key overwrites the earlier value.
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        2 -> {
          mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime", "mime",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in url, type, mime order, so an object lacking both type and mime
    // reports type.
    return UploadResponse(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        mime = mime ?: throw Util.missingProperty("mime", "mime", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UploadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("mime")
    stringAdapter.toJson(writer, value_.mime)
    writer.endObject()
  }
}
