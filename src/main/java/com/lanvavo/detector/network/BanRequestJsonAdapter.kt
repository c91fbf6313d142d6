/*
 * Converts BanRequest objects to and from JSON objects with the keys deviceId and reason, using
 * Moshi's String adapters for the values. fromJson records in a bit mask whether reason appeared,
 * then calls either the plain constructor or a reflective defaults constructor. toJson always
 * writes both keys.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class BanRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BanRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "reason")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * A separate nullable adapter is used because reason may be JSON null, while deviceId must not
   * be.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reason")

  /**
   * Holds the reflective constructor once it has been looked up for a request without reason, so
   * later reads reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<BanRequest>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("BanRequest").append(')') }

  override fun fromJson(reader: JsonReader): BanRequest {
    var deviceId: String? = null
    var reason: String? = null
    // Bit 1 stands for reason. It starts set and is cleared once reason is read, so a bit still
    // set means the default should be used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // Non-transient `deviceId` was null at 'deviceId'
            deviceId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceId",
                "deviceId", reader)
        }
        1 -> {
            reason = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 1 cleared is -1 and ~2 = -3, meaning reason was present and the ordinary
    // constructor can take every value.
    if (mask0 == -3) {
      return BanRequest(
        deviceId = deviceId ?: throw missingProperty("deviceId", "deviceId", reader),
        reason = reason
      )
    } else {
      // Reason was absent, so the defaults constructor gets mask0 with bit 1 still set and
      // supplies reason's default. The trailing null fills the marker parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BanRequest> = this.constructorRef ?: 
          BanRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
        deviceId ?: throw missingProperty("deviceId", "deviceId", reader),
        reason,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BanRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
