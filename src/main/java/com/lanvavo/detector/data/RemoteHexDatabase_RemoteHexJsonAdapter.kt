/*
 * Reads and writes RemoteHex as a JSON object with hex, country, operator and type keys through
 * Moshi's streaming reader and writer. fromJson gathers fields in any order into locals and builds
 * the value only after the object closes. A missing or explicit-null required field fails with a
 * Moshi data exception that carries the reader path. Unknown keys are skipped, and type alone may
 * be null or absent.
 */
package com.lanvavo.detector.data

import com.lanvavo.detector.data.RemoteHexDatabase.RemoteHex
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi-адаптер для [RemoteHexDatabase.RemoteHex].
 */
class RemoteHexDatabase_RemoteHexJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteHex>() {
    /**
     * Positions in this list are the indexes matched by the when in fromJson, so both must be
     * reordered together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hex","country","operator","type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "hex")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("RemoteHexDatabase.RemoteHex").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteHex {
        var hex: String? = null
        var country: String? = null
        var operator: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key that is not in options.
            when (reader.selectName(options)) {
                0 -> hex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hex", "hex",
                    reader)
                1 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
                    "country", reader)
                // The first argument is the property name reported in the error message, and the
                // second is the JSON key.
                2 -> operator = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("operator_", "operator", reader)
                3 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key just overwrites its earlier value; only absence is rejected, and only
        // after endObject.
        return RemoteHex(
            hex = hex ?: throw Util.missingProperty("hex", "hex", reader),
            country = country ?: throw Util.missingProperty("country", "country", reader),
            operator = operator ?: throw Util.missingProperty("operator_", "operator", reader),
            type = type,
        )
    }

    /**
     * Writes keys in a fixed order; type goes through the nullable adapter, so a null type does
     * not throw.
     */
    override fun toJson(writer: JsonWriter, value: RemoteHex?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hex")
        stringAdapter.toJson(writer, value.hex)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("operator")
        stringAdapter.toJson(writer, value.operator)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
