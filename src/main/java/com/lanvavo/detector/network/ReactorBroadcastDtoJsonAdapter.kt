/*
 * Converts ReactorBroadcastDto to and from JSON objects with Moshi, handing each field to a
 * type-specific adapter taken from the shared Moshi instance. Reading matches keys against a
 * precomputed options table and records in a bit mask which defaulted fields (avatar, color,
 * payload) appeared. It then either calls the constructor directly or reflectively calls the
 * synthetic defaults constructor. Writing emits all seven keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ReactorBroadcastDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReactorBroadcastDto>() {
  /**
   * The index order here must match the when branches in fromJson, because selectName returns the
   * position of the matched key, or -1 for an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceHash", "nickname",
      "avatar", "color", "region", "payload", "ts")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "deviceHash")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "payload")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "ts")

  /**
   * Caches the defaults constructor found by reflection. It is volatile so a value stored by one
   * thread is seen by others, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ReactorBroadcastDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ReactorBroadcastDto").append(')') }

  override fun fromJson(reader: JsonReader): ReactorBroadcastDto {
    var deviceHash: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var color: String? = null
    var region: String? = null
    var payload: Map<String, Any?>? = null
    var ts: Long? = null
    // Bit n stands for constructor parameter n, and a set bit means that parameter's default is
    // used. Starting at -1 marks every parameter as defaulted until it is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a non-null property fails here with unexpectedNull, whereas a key that
          // never appears fails later with missingProperty.
          deviceHash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceHash",
              "deviceHash", reader)
        }
        1 -> {
          nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
              "nickname", reader)
        }
        2 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          // Clears bit 2 (avatar). An explicit JSON null still counts as supplied, so the default
          // is not applied.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
              reader)
        }
        5 -> {
          payload = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("payload", "payload", reader)
          // Clears bit 5 only after a non-null map is read, so a cleared bit guarantees that
          // payload is non-null in the direct-constructor branch.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffd3 is -1 with bits 2, 3 and 5 cleared (4 + 8 + 32 = 44), which means avatar, color
    // and payload were all present and no defaults are needed.
    if (mask0 == 0xffffffd3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReactorBroadcastDto(
        deviceHash = deviceHash ?: throw Util.missingProperty("deviceHash", "deviceHash", reader),
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        avatar = avatar,
        color = color,
        region = region ?: throw Util.missingProperty("region", "region", reader),
        payload = payload!!,
        ts = ts ?: throw Util.missingProperty("ts", "ts", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<ReactorBroadcastDto> =
          this.constructorRef ?: ReactorBroadcastDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Map::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Example: JSON without color leaves mask0 = 0xffffffdb with bit 3 set, so the synthetic
      // constructor substitutes color's default in place of the passed null. The trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
        deviceHash ?: throw Util.missingProperty("deviceHash", "deviceHash", reader),
        nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        avatar,
        color,
        region ?: throw Util.missingProperty("region", "region", reader),
        payload,
        ts ?: throw Util.missingProperty("ts", "ts", reader),
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReactorBroadcastDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceHash")
    stringAdapter.toJson(writer, value_.deviceHash)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    writer.name("payload")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.payload)
    writer.name("ts")
    longAdapter.toJson(writer, value_.ts)
    writer.endObject()
  }
}
