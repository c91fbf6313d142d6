/*
 * Converts UserAlertResponse to and from a JSON object with Moshi. fromJson reads keys in any
 * order into local slots and builds the instance only after the object is closed. The four member
 * adapters are resolved once in the constructor and shared by both directions. ok and id are
 * required, expiresAt may be null or absent, and notified falls back to 0.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Сгенерированный адаптер для [UserAlertResponse].
 */
class UserAlertResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAlertResponse>() {

    /**
     * Order sets the indices matched in fromJson: 0 is ok, 1 is id, 2 is expiresAt, 3 is notified.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "id", "expiresAt", "notified")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * Asks for the boxed Long type so that a JSON null for expiresAt reads as null instead of
     * failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expiresAt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "notified")

    override fun fromJson(reader: JsonReader): UserAlertResponse {
        var ok: Boolean? = null
        var id: Long? = null
        var expiresAt: Long? = null
        // Starts at 0 rather than null, so a missing notified key yields 0, while an explicit null
        // still throws below.
        var notified = 0

        reader.beginObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ok", "ok", reader)
                1 -> id = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> expiresAt = nullableLongAdapter.fromJson(reader)
                3 -> notified = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notified", "notified", reader)
                // Неизвестное поле — пропускаем
                -1 -> {
                    // selectName returns -1 without consuming the unmatched name, so the name must
                    // be skipped before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required fields are checked only after the whole object is read. {"id":42} fails on the
        // missing ok, while {"ok":true,"id":42} yields expiresAt null and notified 0.
        return UserAlertResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            expiresAt = expiresAt,
            notified = notified
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserAlertResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("expiresAt")
        // If the writer does not serialize nulls, a null expiresAt drops the key entirely.
        nullableLongAdapter.toJson(writer, value_.expiresAt)
        writer.name("notified")
        intAdapter.toJson(writer, value_.notified)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserAlertResponse)"
}
