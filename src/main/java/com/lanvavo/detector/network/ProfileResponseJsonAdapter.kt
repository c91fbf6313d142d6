/*
 * Converts ProfileResponse to and from a JSON object with the keys nickname, avatar, color and
 * region, using Moshi. Reading matches each key to a branch through options and stores it in a
 * local variable. The object is built only after endObject, so key order in the input does not
 * matter and unknown keys are skipped. Writing always emits all four keys in one fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProfileResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileResponse>() {
  /**
   * The position of each name here is the number selectName returns in fromJson, so reordering
   * this list means reordering the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nickname", "avatar", "color",
      "region")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickname")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProfileResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ProfileResponse {
    reader.beginObject()
    var nickname: String? = null
    var avatar: String? = null
    var color: String? = null
    var region: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for nickname throws at once, while a missing nickname throws only after the
        // whole object is read; if a key repeats, the last value wins.
        0 -> nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
            "nickname", reader)
        // The three optional fields go through the nullable adapter, so a JSON null or an absent
        // key leaves them null instead of failing.
        1 -> avatar = nullableStringAdapter.fromJson(reader)
        2 -> color = nullableStringAdapter.fromJson(reader)
        3 -> region = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return ProfileResponse(
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        avatar = avatar,
        color = color,
        region = region,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProfileResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("region")
    nullableStringAdapter.toJson(writer, value_.region)
    writer.endObject()
  }
}
