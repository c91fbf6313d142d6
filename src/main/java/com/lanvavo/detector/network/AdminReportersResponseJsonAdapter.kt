/*
 * Reads and writes AdminReportersResponse, passing each array element to the AdminReporterRow
 * adapter that Moshi resolves for the List type. The reporters key must be present and non-null;
 * an empty array is accepted and other keys are skipped.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "DuplicatedCode", "RedundantVisibilityModifier")
public class AdminReportersResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdminReportersResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reporters")

    /**
     * Resolved once per adapter instance, so rows go through the adapter this Moshi instance holds
     * for AdminReporterRow.
     */
    private val listOfAdminReporterRowAdapter: JsonAdapter<List<AdminReporterRow>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AdminReporterRow::class.java),
        emptySet(), "reporters")

    /**
     * Capacity 44 is the exact length of the resulting text: 21 for the prefix, 22 for the class
     * name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("AdminReportersResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AdminReportersResponse {
        var reporters: List<AdminReporterRow>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated reporters key overwrites the earlier list; an explicit null fails
                    // here, while a missing key fails after endObject.
                    reporters = listOfAdminReporterRowAdapter.fromJson(reader)
                    if (reporters == null) {
                        throw Util.unexpectedNull("reporters", "reporters", reader)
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
        return AdminReportersResponse(
            reporters = reporters ?: throw Util.missingProperty("reporters", "reporters", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AdminReportersResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reporters")
        listOfAdminReporterRowAdapter.toJson(writer, value_.reporters)
        writer.endObject()
    }
}
