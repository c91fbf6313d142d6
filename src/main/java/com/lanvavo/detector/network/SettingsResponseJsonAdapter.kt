/*
 * Converts SettingsResponse to and from JSON via Moshi, where settings may be null or missing.
 * While reading, a bit mask records which defaulted constructor parameters were seen. Afterwards
 * it picks either the plain constructor or Kotlin's synthetic default-argument constructor, which
 * is found by reflection and cached.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SettingsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SettingsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("settings")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "settings")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SettingsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): SettingsResponse {
    var settings: String? = null
    // All bits set means every parameter still needs its default; bit 0 stands for settings.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          settings = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"settings":null} clears bit 0 and gives 0xfffffffe, so the plain constructor
    // receives null; {} leaves -1, so the synthetic constructor applies the default.
    if (mask0 == 0xfffffffe.toInt()) {
      return SettingsResponse(
          settings = settings
      )
    } else {
      // The synthetic constructor takes the values, the mask and a marker argument, which is
      // passed as null.
      val localConstructor: Constructor<SettingsResponse> = this.constructorRef ?:
          SettingsResponse::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          settings,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SettingsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("settings")
    nullableStringAdapter.toJson(writer, value_.settings)
    writer.endObject()
  }

  /**
   * Volatile so that a constructor cached by one thread is seen by the others; if two threads
   * race, the only cost is a repeated lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SettingsResponse>? = null
}
