/*
 * Converts OpenSkyFlight to and from a JSON object with six keys. Every property is nullable, so
 * fromJson needs no mask or defaults constructor: a missing key and a JSON null both leave the
 * property null, and unknown keys are skipped. Two shared adapters do the work, one for the four
 * string fields and one for the two boxed long fields. toJson writes all six keys in a fixed
 * order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

public class OpenSkyFlightJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OpenSkyFlight>() {
    /**
     * Index order here must match the branches 0 to 5 in fromJson; reordering keys without the
     * branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icao24", "firstSeen",
            "estDepartureAirport", "lastSeen", "estArrivalAirport", "callsign")

    @Suppress("UNCHECKED_CAST")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "icao24")

    @Suppress("UNCHECKED_CAST")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "firstSeen")

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("OpenSkyFlight").append(')') }

    public override fun fromJson(reader: JsonReader): OpenSkyFlight {
        // null doubles as the default, so keys absent from the object come out null.
        var icao24: String? = null
        var firstSeen: Long? = null
        var estDepartureAirport: String? = null
        var lastSeen: Long? = null
        var estArrivalAirport: String? = null
        var callsign: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Duplicate keys are not rejected; a later occurrence overwrites the earlier
                // value.
                0 -> icao24 = nullableStringAdapter.fromJson(reader)
                1 -> firstSeen = nullableLongAdapter.fromJson(reader)
                2 -> estDepartureAirport = nullableStringAdapter.fromJson(reader)
                3 -> lastSeen = nullableLongAdapter.fromJson(reader)
                4 -> estArrivalAirport = nullableStringAdapter.fromJson(reader)
                5 -> callsign = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built directly because no property needs a declared default.
        return OpenSkyFlight(
            icao24 = icao24,
            firstSeen = firstSeen,
            estDepartureAirport = estDepartureAirport,
            lastSeen = lastSeen,
            estArrivalAirport = estArrivalAirport,
            callsign = callsign
        )
    }

    public override fun toJson(writer: JsonWriter, value_: OpenSkyFlight?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null fields go to the writer as nullValue, so whether such a key appears depends on the
        // writer's serializeNulls setting.
        writer.name("icao24")
        nullableStringAdapter.toJson(writer, value_.icao24)
        writer.name("firstSeen")
        nullableLongAdapter.toJson(writer, value_.firstSeen)
        writer.name("estDepartureAirport")
        nullableStringAdapter.toJson(writer, value_.estDepartureAirport)
        writer.name("lastSeen")
        nullableLongAdapter.toJson(writer, value_.lastSeen)
        writer.name("estArrivalAirport")
        nullableStringAdapter.toJson(writer, value_.estArrivalAirport)
        writer.name("callsign")
        nullableStringAdapter.toJson(writer, value_.callsign)
        writer.endObject()
    }
}
