/*
 * Reads and writes RegisterResponse as a JSON object through Moshi's streaming API. fromJson
 * requires non-null token, nickname and deviceId: it rejects an explicit null during the key loop
 * and an absent key after it. For each of avatar, color and region it sees, it clears one mask
 * bit. When any of those three is missing, a constructor found by reflection and cached in a
 * shared field applies their defaults. toJson writes all six keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterResponse>() {
    /**
     * Indices follow this order, token 0 through region 5, and both the when branches and the mask
     * bits rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "nickname",
            "deviceId", "avatar", "color", "region")

    /**
     * One adapter serves token, nickname and deviceId, and the checks after each read reject a
     * null result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "avatar")

    @Volatile
    private var constructorRef: Constructor<RegisterResponse>? = null

    /**
     * 38 is the exact length of the resulting text and is passed as a capacity hint.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("RegisterResponse").append(')') }

    override fun fromJson(reader: JsonReader): RegisterResponse {
        var token: String? = null
        var nickname: String? = null
        var deviceId: String? = null
        var avatar: String? = null
        var color: String? = null
        var region: String? = null

        // Cleared bits mark the defaulted parameters that were present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                1 -> {
                    // Unlike in RegisterRequest, nickname is required here and clears no mask bit.
                    nickname = stringAdapter.fromJson(reader)
                    if (nickname == null) {
                        throw Util.unexpectedNull("nickname", "nickname", reader)
                    }
                }
                2 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    }
                }
                3 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    // Bits 3, 4 and 5 match the positions of avatar, color and region in the
                    // constructor.
                    mask = mask and 0b11111111111111111111111111110111.toInt()
                }
                4 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111101111.toInt()
                }
                5 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111011111.toInt()
                }
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equals the mask with bits 3, 4 and 5 cleared, so all of the defaulted fields were
        // present.
        if (mask == 0b11111111111111111111111111000111.toInt()) {
            if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            }
            if (nickname == null) {
                throw Util.missingProperty("nickname", "nickname", reader)
            }
            if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            }
            return RegisterResponse(
                token = token
            ,  nickname = nickname
            ,  deviceId = deviceId
            ,  avatar = avatar
            ,  color = color
            ,  region = region
            )
        } else {
            // Example: sending token, nickname, deviceId and region gives mask 0xFFFFFFDF; bits 3
            // and 4 remain set, so avatar and color take their defaults.
            val localConstructor = this.constructorRef
            ?: RegisterResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Required fields are checked only after the lookup, so an incomplete object still
            // caches the constructor.
            if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            }
            if (nickname == null) {
                throw Util.missingProperty("nickname", "nickname", reader)
            }
            if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            } else {
                return localConstructor.newInstance(token, nickname, deviceId, avatar, color, region,
                        mask, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: RegisterResponse?) {
        // Null input throws; wrap the adapter with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("nickname")
        stringAdapter.toJson(writer, value_.nickname)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("avatar")
        // A null optional field is written or dropped according to the writer's serializeNulls
        // setting.
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.endObject()
    }
}
