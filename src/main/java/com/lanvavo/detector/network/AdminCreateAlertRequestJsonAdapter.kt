/*
 * Converts between JSON objects and AdminCreateAlertRequest with Moshi. fromJson keeps each value
 * in a local as it reads. For severity, type and district it also clears a bit in an int mask. At
 * the end it builds the object either with the primary constructor or with Kotlin's
 * default-argument constructor, which it finds by reflection and caches. toJson writes all six
 * keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdminCreateAlertRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdminCreateAlertRequest>() {
  /**
   * The index selectName returns for each name chooses the branch in fromJson, so this order must
   * match the when cases: region is 0 and district is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "region",
      "title",
      "body",
      "severity",
      "type",
      "district",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java,
      emptySet(),
      "region",
  )

  /**
   * Only district accepts JSON null; a null for any other key is an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
      String::class.java,
      emptySet(),
      "district",
  )

  @Volatile
  private var constructorRef: Constructor<AdminCreateAlertRequest>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AdminCreateAlertRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): AdminCreateAlertRequest {
      var region: String? = null
      var title: String? = null
      var bodyText: String? = null
      var severity: String? = null
      var type: String? = null
      var district: String? = null
      // Every bit starts set, and reading severity, type or district clears bit 3, 4 or 5, their
      // parameter positions. A bit left set tells the default-argument constructor to use that
      // parameter's default.
      var mask: Int = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              // A null value for a required string throws here. A key that never appears is only
              // caught after endObject, as missingProperty.
              region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                  "region", reader)
          }
          1 -> {
              title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                  "title", reader)
          }
          2 -> {
              bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                  "body", reader)
          }
          3 -> {
              severity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("severity",
                  "severity", reader)
              mask = mask and 0xFFFFFFF7.toInt()
          }
          4 -> {
              type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                  reader)
              mask = mask and 0xFFFFFFEF.toInt()
          }
          5 -> {
              district = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xFFFFFFDF.toInt()
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Every defaulted property was present: call the primary constructor directly.
      if (mask == 0xFFFFFFC7.toInt()) {
          return AdminCreateAlertRequest(region = region ?: throw Util.missingProperty("region",
              "region", reader), title = title ?: throw Util.missingProperty("title", "title",
              reader), body = bodyText ?: throw Util.missingProperty("body", "body", reader),
              severity = severity!!, type = type!!, district = district)
      } else {
          // For example, JSON with only region, title, body and severity leaves the mask at
          // 0xFFFFFFF7. That takes this path with bits 4 and 5 set, so type and district get the
          // class defaults. The trailing null fills the marker parameter.
          val localConstructor: Constructor<AdminCreateAlertRequest> = this.constructorRef ?:
              AdminCreateAlertRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
          return localConstructor.newInstance(
              region ?: throw Util.missingProperty("region", "region", reader),
              title ?: throw Util.missingProperty("title", "title", reader),
              bodyText ?: throw Util.missingProperty("body", "body", reader),
              severity,
              type,
              district,
              mask,
              null,
          )
      }
  }

  override fun toJson(writer: JsonWriter, value_: AdminCreateAlertRequest?) {
      // A top-level null is refused here; nullSafe handles it before this method runs.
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
      writer.endObject()
  }
}
