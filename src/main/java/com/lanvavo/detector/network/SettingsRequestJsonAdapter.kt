/*
 * Converts SettingsRequest to and from a single-key JSON object via Moshi, using one String
 * adapter obtained at construction. Unknown keys are skipped on read, and settings must be present
 * and non-null or reading fails.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SettingsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SettingsRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("settings")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "settings")

  /**
   * 37 is 21 prefix characters plus 15 for the class name plus the closing bracket.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SettingsRequest").append(')') }

  public override fun fromJson(reader: JsonReader): SettingsRequest {
    var settings: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> settings = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("settings",
            "settings", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SettingsRequest(
        settings = settings ?: throw Util.missingProperty("settings", "settings", reader)
    )
  }

  /**
   * Null is rejected rather than written as JSON null; callers that want null output must use the
   * nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, value_: SettingsRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("settings")
    stringAdapter.toJson(writer, value_.settings)
    writer.endObject()
  }
}
