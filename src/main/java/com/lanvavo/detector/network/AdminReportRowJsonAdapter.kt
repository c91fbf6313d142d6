/*
 * Converts between JSON objects and AdminReportRow with Moshi. fromJson collects values in locals
 * and clears one mask bit for each defaulted property it reads. It then uses the primary
 * constructor when all six defaulted properties were present. Otherwise it calls the cached
 * reflective default-argument constructor with the mask. toJson writes the seven keys, using
 * device_id and created_at for deviceId and ts.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdminReportRowJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdminReportRow>() {
  /**
   * Positions must match the when cases in fromJson: id is 0, and created_at, at 6, fills ts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "device_id",
      "nickname",
      "text",
      "reports",
      "hidden",
      "created_at",
  )

  /**
   * id and ts both use this adapter.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(
      Long::class.java,
      emptySet(),
      "id",
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
      String::class.java,
      emptySet(),
      "deviceId",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java,
      emptySet(),
      "nickname",
  )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
      Int::class.java,
      emptySet(),
      "reports",
  )

  @Volatile
  private var constructorRef: Constructor<AdminReportRow>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AdminReportRow").append(')')
  }

  override fun fromJson(reader: JsonReader): AdminReportRow {
      var id: Long? = null
      var deviceId: String? = null
      var nickname: String? = null
      var text: String? = null
      // These start at 0, not null, because newInstance cannot unbox null into the primitive int
      // and long parameters. When their mask bit stays set, the constructor uses its own defaults
      // instead.
      var reports: Int? = 0
      var hidden: Int? = 0
      var ts: Long? = 0L
      // Bits 1 to 6 match deviceId through ts. id, at position 0, has no default, so its bit is
      // never cleared.
      var mask: Int = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              // An explicit null throws here. A missing id throws missingProperty only when the
              // object is built.
              id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          }
          1 -> {
              deviceId = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xFFFFFFFD.toInt()
          }
          2 -> {
              nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
                  "nickname", reader)
              mask = mask and 0xFFFFFFFB.toInt()
          }
          3 -> {
              text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                  reader)
              mask = mask and 0xFFFFFFF7.toInt()
          }
          4 -> {
              reports = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reports",
                  "reports", reader)
              mask = mask and 0xFFFFFFEF.toInt()
          }
          5 -> {
              hidden = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
                  reader)
              mask = mask and 0xFFFFFFDF.toInt()
          }
          6 -> {
              // The error names both the property, ts, and its JSON key, created_at.
              ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "created_at",
                  reader)
              mask = mask and 0xFFFFFFBF.toInt()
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
      if (mask == 0xFFFFFF81.toInt()) {
          return AdminReportRow(id = id ?: throw Util.missingProperty("id", "id", reader),
              deviceId = deviceId, nickname = nickname!!, text = text!!, reports = reports!!, hidden
              = hidden!!, ts = ts!!)
      } else {
          // For example, {"id":5,"text":"hi"} leaves the mask at 0xFFFFFFF7, so this path runs.
          // deviceId, nickname, reports, hidden and ts then take the class defaults, and the null
          // nickname passed in is ignored.
          val localConstructor: Constructor<AdminReportRow> = this.constructorRef ?:
              AdminReportRow::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          return localConstructor.newInstance(
              id ?: throw Util.missingProperty("id", "id", reader),
              deviceId,
              nickname,
              text,
              reports,
              hidden,
              ts,
              mask,
              null,
          )
      }
  }

  /**
   * Writes every property, including a null deviceId, and writes ts under the key created_at.
   */
  override fun toJson(writer: JsonWriter, value_: AdminReportRow?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      longAdapter.toJson(writer, value_.id)
      writer.name("device_id")
      nullableStringAdapter.toJson(writer, value_.deviceId)
      writer.name("nickname")
      stringAdapter.toJson(writer, value_.nickname)
      writer.name("text")
      stringAdapter.toJson(writer, value_.text)
      writer.name("reports")
      intAdapter.toJson(writer, value_.reports)
      writer.name("hidden")
      intAdapter.toJson(writer, value_.hidden)
      writer.name("created_at")
      longAdapter.toJson(writer, value_.ts)
      writer.endObject()
  }
}
