/*
 * Reads and writes RoleRequest with Moshi as a JSON object with the keys id and role. Neither
 * property has a default, so fromJson needs no bit mask and no reflective constructor. It collects
 * values into nullable locals, skips unknown keys and then builds the object directly, failing if
 * either key never appeared. toJson always writes both keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RoleRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RoleRequest>() {
    public override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("RoleRequest").append(')')
        }

    /**
     * Positions 0 and 1 map to the id and role branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "role")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "role")

    public override fun fromJson(reader: JsonReader): RoleRequest {
        var id: Long? = null
        var role: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null raises unexpectedNull, which is a different error from the
                // missingProperty raised below when the key never appears.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role",
                        "role", reader)
            }
        }
        reader.endObject()
        // If a key appears twice, the last value read wins, because each branch simply reassigns
        // its local.
        return RoleRequest(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            role = role ?: throw Util.missingProperty("role", "role", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: RoleRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.endObject()
    }
}
