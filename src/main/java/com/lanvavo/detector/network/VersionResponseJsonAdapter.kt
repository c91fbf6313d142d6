/*
 * Converts VersionResponse to and from a JSON object with Moshi. fromJson collects the five keys
 * in any order into nullable locals and builds the instance after endObject. toJson writes every
 * field back in a fixed order. The member adapters are resolved once per adapter instance and
 * reused on every call. versionCode, versionName, changelog and mandatory are required, and apkUrl
 * alone may be null or missing.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VersionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VersionResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "versionCode", "versionName", "changelog", "mandatory", "apkUrl"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "versionCode")

    /**
     * Shared by both versionName and changelog, though it is looked up under the versionName name.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "versionName")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "mandatory")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "apkUrl")

    override fun fromJson(reader: JsonReader): VersionResponse {
        var versionCode: Int? = null
        var versionName: String? = null
        var changelog: String? = null
        var mandatory: Boolean? = null
        // Each local starts as null, so after the loop a null means the key never appeared, or,
        // for apkUrl, that it was an explicit null.
        var apkUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field throws unexpectedNull at once, unlike an absent
                // key, which is caught only after the loop.
                0 -> versionCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("versionCode", "versionCode", reader)
                1 -> versionName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("versionName", "versionName", reader)
                2 -> changelog = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("changelog", "changelog", reader)
                3 -> mandatory = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mandatory", "mandatory", reader)
                4 -> apkUrl = nullableStringAdapter.fromJson(reader)
                // Неизвестное поле — пропускаем
                -1 -> {
                    // selectName does not consume unknown names, so both the name and its value
                    // are skipped and extra keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"versionCode":7,"versionName":"1.7","changelog":"","mandatory":false}
        // yields apkUrl null, while the same object without changelog throws missingProperty.
        return VersionResponse(
            versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode", reader),
            versionName = versionName ?: throw Util.missingProperty("versionName", "versionName", reader),
            changelog = changelog ?: throw Util.missingProperty("changelog", "changelog", reader),
            mandatory = mandatory ?: throw Util.missingProperty("mandatory", "mandatory", reader),
            apkUrl = apkUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: VersionResponse?) {
        // The caller must handle null, for instance through nullSafe(), because this method only
        // writes objects.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.name("versionName")
        stringAdapter.toJson(writer, value_.versionName)
        writer.name("changelog")
        stringAdapter.toJson(writer, value_.changelog)
        writer.name("mandatory")
        booleanAdapter.toJson(writer, value_.mandatory)
        writer.name("apkUrl")
        nullableStringAdapter.toJson(writer, value_.apkUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VersionResponse)"
}
