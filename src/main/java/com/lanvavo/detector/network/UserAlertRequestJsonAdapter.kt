/*
 * Reads and writes UserAlertRequest as a JSON object. fromJson stores each known key in a local
 * and clears a bit in a mask for every defaulted parameter it sees. After the object closes, it
 * calls the plain constructor if all six defaulted keys appeared. Otherwise it calls Kotlin's
 * defaults constructor through reflection and passes the mask, so the absent values take their
 * declared defaults. That constructor is looked up once and then cached, and toJson writes all
 * nine keys.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserAlertRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAlertRequest>() {
  /**
   * This order matches the branch indices and the constructor parameter order, so option index n
   * is also bit n of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("region", "title", "body",
      "severity", "type", "district", "lat", "lon", "regionId")

  /**
   * This one adapter is shared by region, title, body, severity and type, which all reject null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "region")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "district")

  /**
   * javaObjectType gives the boxed Double, so a JSON null can be returned as null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

  /**
   * Volatile makes a constructor cached by one thread visible to others; threads that race here
   * only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserAlertRequest>? = null

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserAlertRequest").append(')') }

  public override fun fromJson(reader: JsonReader): UserAlertRequest {
    var region: String? = null
    var title: String? = null
    var body: String? = null
    var severity: String? = null
    var type: String? = null
    var district: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var regionId: String? = null
    // Bit n stands for constructor parameter n, and a set bit means "use the default". Only bits
    // 3-8 (severity through regionId) have defaults, and each is cleared when its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
              reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
              reader)
        }
        3 -> {
          severity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("severity",
              "severity", reader)
          // Clearing bit 3 marks severity as supplied, and later keys clear bits 4 through 8 in
          // the same way.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // An explicit JSON null still clears bit 5 and counts as supplied; here the read value
          // and the default are both null.
          district = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          lon = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          regionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe07 means bits 3-8 are all cleared, so every defaulted key was present and the plain
    // constructor applies. For example, if only district is missing, the mask is 0xfffffe27 and
    // the other branch runs.
    if (mask0 == 0xfffffe07.toInt()) {
      return UserAlertRequest(
          region = region ?: throw Util.missingProperty("region", "region", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          body = body ?: throw Util.missingProperty("body", "body", reader),
          severity = severity as String,
          type = type as String,
          district = district,
          lat = lat,
          lon = lon,
          regionId = regionId
      )
    } else {
      @Suppress("UNCHECKED_CAST") var localConstructorRef = this.constructorRef
      if (localConstructorRef == null) {
        // The parameter types are the nine properties in order, then the Int mask and the marker,
        // so adding or reordering properties in UserAlertRequest requires editing this list, the
        // options table and the mask checks.
        localConstructorRef =
            UserAlertRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructorRef
      }
      // For example, JSON holding only region, title and body leaves the mask at -1 with severity
      // and type null, so the constructor fills in "warning" and "unknown". Required keys are
      // still checked first.
      return localConstructorRef.newInstance(
          region ?: throw Util.missingProperty("region", "region", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          body ?: throw Util.missingProperty("body", "body", reader),
          severity,
          type,
          district,
          lat,
          lon,
          regionId,
          mask0,
          null
      )
    }
  }

  /**
   * Keys are written in the options order; how a null optional field appears depends on the
   * writer's null handling.
   */
  public override fun toJson(writer: JsonWriter, value_: UserAlertRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("severity")
    stringAdapter.toJson(writer, value_.severity)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("district")
    nullableStringAdapter.toJson(writer, value_.district)
    writer.name("lat")
    nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("regionId")
    nullableStringAdapter.toJson(writer, value_.regionId)
    writer.endObject()
  }
}
