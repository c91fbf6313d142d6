/*
 * Reads and writes ReactorActiveResponse as a JSON object with one key, active, that holds an
 * array. Each element is handed to the Moshi adapter for ReactorBroadcastDto. Unknown keys are
 * skipped, and the object is built only after the whole JSON object has been read.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ReactorActiveResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReactorActiveResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("active")

  /**
   * The adapter is looked up by the parameterized type List<ReactorBroadcastDto>, so each element
   * is converted by whatever adapter Moshi supplies for ReactorBroadcastDto.
   */
  private val listOfReactorBroadcastDtoAdapter: JsonAdapter<List<ReactorBroadcastDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReactorBroadcastDto::class.java),
      emptySet(), "active")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ReactorActiveResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ReactorActiveResponse {
    reader.beginObject()
    var active: List<ReactorBroadcastDto>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null array throws here, while a missing key throws after endObject; an empty
        // array is accepted.
        0 -> active = listOfReactorBroadcastDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("active", "active", reader)
      }
    }
    reader.endObject()
    return ReactorActiveResponse(
        active = active ?: throw Util.missingProperty("active", "active", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ReactorActiveResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("active")
    listOfReactorBroadcastDtoAdapter.toJson(writer, value_.active)
    writer.endObject()
  }
}
