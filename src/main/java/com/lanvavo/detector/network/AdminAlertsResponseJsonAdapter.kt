/*
 * Reads and writes AdminAlertsResponse as a JSON object with one key, "alerts". Each list element
 * is delegated to whatever adapter the Moshi instance supplies for AdminAlertRow. fromJson skips
 * unknown keys and requires "alerts" to be present and non-null. toJson writes that key on every
 * call.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class AdminAlertsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AdminAlertsResponse>() {
    /**
     * With a single entry, selectName returns 0 for "alerts" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alerts")

    /**
     * Built from the parameterized List<AdminAlertRow> type, so Moshi composes its list adapter
     * with the row adapter.
     */
    private val listOfAdminAlertRowAdapter: JsonAdapter<List<AdminAlertRow>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdminAlertRow::class.java),
            emptySet(), "alerts")

    /**
     * Capacity 41 equals the length of "GeneratedJsonAdapter(AdminAlertsResponse)": 21 + 19 + 1
     * characters.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("AdminAlertsResponse").append(')') }

    override fun fromJson(reader: JsonReader): AdminAlertsResponse {
        reader.beginObject()
        var alerts: List<AdminAlertRow>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null value fails here, while an absent key fails after the loop; an empty
                // array is accepted as an empty list.
                0 -> alerts = listOfAdminAlertRowAdapter.fromJson(reader)
                        ?: throw unexpectedNull("alerts", "alerts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AdminAlertsResponse(
            alerts = alerts ?: throw missingProperty("alerts", "alerts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AdminAlertsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alerts")
        listOfAdminAlertRowAdapter.toJson(writer, value_.alerts)
        writer.endObject()
    }
}
