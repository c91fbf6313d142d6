/*
 * Reads and writes AdminReportsResponse, handing the reports array to the List adapter Moshi
 * builds for AdminReportRow. fromJson requires the reports key with a non-null value and skips any
 * other key; toJson rejects a null response and writes the single key.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "DuplicatedCode", "RedundantVisibilityModifier")
public class AdminReportsResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdminReportsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reports")

    /**
     * Built once in the constructor; every element is decoded and encoded through this adapter.
     */
    private val listOfAdminReportRowAdapter: JsonAdapter<List<AdminReportRow>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdminReportRow::class.java),
        emptySet(), "reports")

    /**
     * Capacity 42 is the exact output length: 21 prefix characters, 20 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("AdminReportsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AdminReportsResponse {
        var reports: List<AdminReportRow>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // When reports appears twice the last value wins; an empty array yields an
                    // empty list.
                    reports = listOfAdminReportRowAdapter.fromJson(reader)
                    if (reports == null) {
                        throw Util.unexpectedNull("reports", "reports", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AdminReportsResponse(
            reports = reports ?: throw Util.missingProperty("reports", "reports", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AdminReportsResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reports")
        listOfAdminReportRowAdapter.toJson(writer, value_.reports)
        writer.endObject()
    }
}
