/*
 * Converts between AdminAccountRow and JSON objects with snake_case keys for Moshi. fromJson
 * matches keys through options, parses each value with a shared adapter and records in mask0 which
 * defaulted parameters arrived. It then builds the row either directly or through Kotlin's
 * synthetic defaults constructor, which is found reflectively once and cached in constructorRef.
 * toJson writes all eight keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AdminAccountRowJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<AdminAccountRow>() {
  /**
   * The order of these names fixes the indices selectName returns, and the when branches in
   * fromJson match those indices by number.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nickname", "role",
      "reporter_status", "banned", "region", "created_at", "last_seen")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickname")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "banned")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "region")

  /**
   * Holds the reflectively found defaults constructor; racing threads may both look it up, and
   * either stored value works.
   */
  @Volatile
  private var constructorRef: Constructor<AdminAccountRow>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AdminAccountRow").append(')') }

  /**
   * Set bits in mask0 mark parameters that should take their defaults. Each branch clears its bit
   * after a value is read, and bit 0 (id) is never cleared because id has no default.
   */
  override fun fromJson(reader: JsonReader): AdminAccountRow {var id: Long? = null
    var nickname: String? = null
    var role: String? = null
    var reporterStatus: String? = null
    var banned: Int? = 0
    var region: String? = null
    var createdAt: Long? = 0L
    var lastSeen: Long? = 0L
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole unknown value, including nested arrays or objects.
          reader.skipValue()
        }
        0 -> {
          // A JSON null for id throws here; a missing id is caught later by missingProperty.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
              "nickname", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
              reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          reporterStatus = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("reporterStatus", "reporter_status", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          banned = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("banned", "banned",
              reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // An explicit null still clears the bit, so region becomes null rather than its default.
          region = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "created_at", reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          lastSeen = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastSeen",
              "last_seen", reader)
          mask0 = mask0 and 0x80.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffff01 is -1 with bits 1 to 7 cleared, meaning all seven defaulted keys were present.
    // With only id and nickname, mask0 is 0xfffffffd, so the reflective path runs. The !! casts
    // hold because a bit is cleared only after a non-null value is stored.
    if (mask0 == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AdminAccountRow(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        nickname = nickname!!,
        role = role!!,
        reporterStatus = reporterStatus!!,
        banned = banned!!,
        region = region,
        createdAt = createdAt!!,
        lastSeen = lastSeen!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AdminAccountRow::class.java.getDeclaredConstructor(java.lang.Long.TYPE,
          String::class.java, String::class.java, String::class.java, java.lang.Integer.TYPE,
          String::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Absent string fields are passed in as null, and the mask bits that are still set make the
      // constructor substitute defaults for them.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nickname,
          role,
          reporterStatus,
          banned,
          region,
          createdAt,
          lastSeen,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AdminAccountRow?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.name("reporter_status")
    stringAdapter.toJson(writer, value_.reporterStatus)
    writer.name("banned")
    intAdapter.toJson(writer, value_.banned)
    writer.name("region")
    // Under Moshi's default writer settings, a null region drops the key.
    nullableStringAdapter.toJson(writer, value_.region)
    writer.name("created_at")
    longAdapter.toJson(writer, value_.createdAt)
    writer.name("last_seen")
    longAdapter.toJson(writer, value_.lastSeen)
    writer.endObject()
  }
}
