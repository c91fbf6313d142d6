/*
 * Converts ProfileRequest to and from JSON with four optional string keys. fromJson records in a
 * bit mask which keys it has read. When all four are present it calls the constructor directly;
 * otherwise it calls the Kotlin defaults constructor, so that absent keys take the class defaults.
 * That reflective constructor is looked up on first use and cached in a volatile field shared
 * across calls. toJson writes all four keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("nickname", "avatar", "color",
            "region")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "nickname")

    @Volatile
    private var constructorRef: Constructor<ProfileRequest>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ProfileRequest").append(')') }

    override fun fromJson(reader: JsonReader): ProfileRequest {
        var nickname: String? = null
        var avatar: String? = null
        var color: String? = null
        var region: String? = null
        // Starts with every bit set. Reading nickname, avatar, color or region clears bit 0, 1, 2
        // or 3 respectively, and any bit left set tells the defaults constructor to use that
        // parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nickname = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, reading only nickname and color clears bits 0 and 2, giving 0xfffffffa, so
        // the reflective path runs; clearing all four bits gives exactly 0xfffffff0.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ProfileRequest(
                    nickname = nickname,
                    avatar = avatar,
                    color = color,
                    region = region
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ProfileRequest> = this.constructorRef ?:
                    ProfileRequest::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The arguments follow the looked-up signature: the four strings, then mask0 as the
            // defaults mask, then null for the marker parameter.
            return localConstructor.newInstance(
                    nickname,
                    avatar,
                    color,
                    region,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProfileRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nickname")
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
