/*
 * Converts ShelterAiRequest to and from JSON via Moshi, with one Double adapter shared by lat and
 * lon. When reading, both keys are required and must be non-null, and unknown keys are skipped.
 * Writing emits lat, then lon.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShelterAiRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShelterAiRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon")

  /**
   * The same adapter instance serves both lat and lon, even though it is requested under "lat".
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "lat")

  /**
   * 38 is 21 prefix characters plus 16 for the class name plus 1 bracket.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ShelterAiRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ShelterAiRequest {
    var lat: Double? = null
    var lon: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat", reader)
        1 -> lon = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lon", "lon", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShelterAiRequest(
        lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
        lon = lon ?: throw Util.missingProperty("lon", "lon", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ShelterAiRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lat")
    // Moshi's writer rejects NaN and infinite doubles unless it is lenient, so such coordinates
    // fail here.
    doubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.lon)
    writer.endObject()
  }
}
