/*
 * Reads and writes RegisterRequest as a JSON object through Moshi's streaming API. fromJson
 * matches keys against a fixed option list and rejects a null or missing deviceId. It reads the
 * other four keys as nullable strings and records in a bit mask which of avatar, color and region
 * arrived. Any of those three that is absent takes the class's default through a constructor found
 * by reflection and cached in a shared field. toJson writes all five keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterRequest>() {
    /**
     * Key order fixes the indices selectName returns, deviceId 0 through region 4, and both the
     * when branches and the mask bits depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId",
            "nickname", "avatar", "color", "region")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "deviceId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "nickname")

    /**
     * Looked up on the first read that needs defaults and reused after that; concurrent first
     * calls may each look it up before one value is stored.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterRequest>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("RegisterRequest").append(')') }

    override fun fromJson(reader: JsonReader): RegisterRequest {
        var deviceId: String? = null
        var nickname: String? = null
        var avatar: String? = null
        var color: String? = null
        var region: String? = null

        // Cleared bits mark the defaulted parameters that were present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    // This catches an explicit JSON null for deviceId; an absent deviceId is
                    // caught after the loop instead.
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "deviceId", reader)
                    }
                }
                1 -> nickname = nullableStringAdapter.fromJson(reader)
                2 -> {
                    // Clearing bit 2 marks avatar as sent, even when it was sent as null, so its
                    // default is not applied.
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111111011.toInt()
                }
                3 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111110111.toInt()
                }
                4 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b11111111111111111111111111101111.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when bits 2, 3 and 4 are all cleared, meaning avatar, color and region all
        // appeared and the plain constructor suffices.
        if (mask == 0b11111111111111111111111111100011.toInt()) {
            if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            }
            return RegisterRequest(
                deviceId = deviceId
            ,  nickname = nickname
            ,  avatar = avatar
            ,  color = color
            ,  region = region
            )
        } else {
            // Example: sending only deviceId and avatar gives mask 0xFFFFFFFB; bits 3 and 4 stay
            // set, so the Kotlin defaults constructor fills color and region with their defaults,
            // and the trailing null fills the marker parameter.
            val localConstructor = this.constructorRef
            ?: RegisterRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            if (deviceId == null) {
                throw Util.missingProperty("deviceId", "deviceId", reader)
            } else {
                return localConstructor.newInstance(deviceId, nickname, avatar, color, region, mask,
                        null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
        // A null value is rejected here; callers must wrap the adapter with nullSafe() to write
        // it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("nickname")
        // Whether a null field is written or dropped depends on the writer's serializeNulls
        // setting.
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.endObject()
    }
}
