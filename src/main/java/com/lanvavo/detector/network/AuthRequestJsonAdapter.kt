/*
 * Converts a JSON object with nickname and password keys to AuthRequest and back. Both values go
 * through one shared non-null string adapter. fromJson accepts the keys in any order and skips
 * unknown ones. It throws at once on a null value, or after the object closes on an absent key.
 * toJson writes both keys in the order of options.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AuthRequest>() {
    /**
     * selectName returns 0 for nickname and 1 for password, the indices matched by the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nickname", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "nickname")

    /**
     * Capacity 33: 21 for the prefix, 11 for the name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("AuthRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthRequest {
        var nickname: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key keeps the last value read.
                    nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
                        "nickname", reader)
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "password", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // For example, an object with only nickname fails here with missingProperty for password.
        return AuthRequest(
            nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AuthRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nickname")
        stringAdapter.toJson(writer, value.nickname)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
