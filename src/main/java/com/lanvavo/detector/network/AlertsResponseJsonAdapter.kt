/*
 * Converts a JSON object with an alerts key to AlertsResponse and back. fromJson hands the array
 * to a list adapter and skips other keys. It throws when alerts is null or absent. toJson writes
 * the one key with the same adapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AlertsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AlertsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("alerts")

    /**
     * The parameterized List<AlertDto> type lets Moshi supply a collection adapter that reads each
     * element with the AlertDto adapter from the same Moshi instance.
     */
    private val listOfAlertDtoAdapter: JsonAdapter<List<AlertDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AlertDto::class.java), emptySet(),
            "alerts")

    /**
     * The capacity of 36 is the exact length: 21 for the prefix, 14 for the name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AlertsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AlertsResponse {
        var alerts: List<AlertDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An empty array gives an empty list; only null throws here.
                    alerts = listOfAlertDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alerts", "alerts", reader)
                }
                else -> {
                }
            }
        }
        reader.endObject()
        return AlertsResponse(
            alerts = alerts ?: throw Util.missingProperty("alerts", "alerts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AlertsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alerts")
        listOfAlertDtoAdapter.toJson(writer, value.alerts)
        writer.endObject()
    }
}
