/*
 * Reads and writes ReactorRequest as a JSON object with Moshi, using a String adapter for region
 * and a Map adapter for payload. Neither property has a default, so fromJson collects both into
 * locals and calls the constructor once the object ends. toJson writes both keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ReactorRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReactorRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("region", "payload")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "region")

  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "payload")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ReactorRequest").append(')') }

  /**
   * Duplicate keys are accepted and the last value read wins. Unknown keys are skipped, so extra
   * fields in incoming JSON are tolerated.
   */
  override fun fromJson(reader: JsonReader): ReactorRequest {
    var region: String? = null
    var payload: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
              reader)
        }
        1 -> {
          payload = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("payload", "payload", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws missingProperty if either key never appeared. A key that was present with a null
    // value has already failed inside the loop.
    return ReactorRequest(
      region = region ?: throw Util.missingProperty("region", "region", reader),
      payload = payload ?: throw Util.missingProperty("payload", "payload", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReactorRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    writer.name("payload")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
