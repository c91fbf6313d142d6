/*
 * Maps OpenSkyTrack to and from a JSON object with five keys, using adapters fetched from Moshi
 * once, at construction. One string adapter serves both icao24 and callsign, and one double
 * adapter serves both startTime and endTime. fromJson takes the keys in any order and leaves
 * absent or null keys as null, so no field causes a throw. toJson writes all five keys in a fixed
 * order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OpenSkyTrackJsonAdapter(moshi: Moshi) : JsonAdapter<OpenSkyTrack>() {
    /**
     * The position of each name is the index that selectName returns, so this order must match
     * branches 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icao24", "startTime",
            "endTime", "callsign", "path")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "icao24")

    /**
     * javaObjectType asks Moshi for the boxed Double adapter, so a JSON null becomes a Kotlin null
     * instead of failing as a primitive double would.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "startTime")

    /**
     * Each inner list keeps untyped elements, so they come back as whatever Moshi's generic
     * reading yields; for example, JSON numbers are read as Double.
     */
    private val nullableListOfListOfNullableAnyAdapter: JsonAdapter<List<List<Any?>>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Any::class.java)),
            emptySet(), "path")

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("OpenSkyTrack").append(')') }

    override fun fromJson(reader: JsonReader): OpenSkyTrack {
        var icao24: String? = null
        var startTime: Double? = null
        var endTime: Double? = null
        var callsign: String? = null
        var path: List<List<Any?>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> icao24 = nullableStringAdapter.fromJson(reader)
                1 -> startTime = nullableDoubleAdapter.fromJson(reader)
                2 -> endTime = nullableDoubleAdapter.fromJson(reader)
                3 -> callsign = nullableStringAdapter.fromJson(reader)
                4 -> path = nullableListOfListOfNullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears more than once, the last value read wins.
        return OpenSkyTrack(
                icao24 = icao24,
                startTime = startTime,
                endTime = endTime,
                callsign = callsign,
                path = path
        )
    }

    override fun toJson(writer: JsonWriter, value_: OpenSkyTrack?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icao24")
        nullableStringAdapter.toJson(writer, value_.icao24)
        writer.name("startTime")
        nullableDoubleAdapter.toJson(writer, value_.startTime)
        writer.name("endTime")
        nullableDoubleAdapter.toJson(writer, value_.endTime)
        writer.name("callsign")
        nullableStringAdapter.toJson(writer, value_.callsign)
        writer.name("path")
        nullableListOfListOfNullableAnyAdapter.toJson(writer, value_.path)
        writer.endObject()
    }
}
