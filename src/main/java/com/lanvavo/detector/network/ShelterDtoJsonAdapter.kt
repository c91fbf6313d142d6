/*
 * Converts ShelterDto to and from JSON objects by hand. fromJson reads keys in any order into
 * local variables and keeps a bit mask of which fields with defaults were present. It then builds
 * the object either through the plain constructor or through a cached reflective constructor that
 * fills in defaults. toJson writes all seven fields in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class ShelterDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShelterDto>() {
    /**
     * Key order here fixes the indices 0 to 6 that selectName returns and the branches in fromJson
     * test.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "lat", "lon",
        "kind", "note", "source")
    /**
     * Shared by id and note, which accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Used for name, kind and source; fromJson rejects a JSON null for these instead of taking the
     * default.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Primitive double adapter for lat and lon.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "lat")

    /**
     * Looked up at most once per thread race and then reused by every later fromJson call that
     * needs defaults.
     */
    @Volatile
    private var constructorRef: Constructor<ShelterDto>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ShelterDto").append(')')
    }

    override fun fromJson(rdr: JsonReader): ShelterDto {
        var id: String? = null
        var name: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var kind: String? = null
        var note: String? = null
        var source: String? = null
        // Starts with all bits set; a bit cleared means that field was present: bit 0 id, 1 name,
        // 4 kind, 5 note, 6 source.
        var mask: Int = -1
        rdr.beginObject()
        while (rdr.hasNext()) {
            when (rdr.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(rdr)
                    mask = mask and (1.inv())
                }
                1 -> {
                    name = stringAdapter.fromJson(rdr)
                    // An explicit null is an error here, while a missing key falls back to the
                    // default.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", rdr)
                    }
                    mask = mask and (2.inv())
                }
                2 -> {
                    // No mask bit is cleared because lat has no default; a missing value is caught
                    // after the loop by missingProperty.
                    lat = doubleAdapter.fromJson(rdr)
                    if (lat == null) {
                        throw Util.unexpectedNull("lat", "lat", rdr)
                    }
                }
                3 -> {
                    lon = doubleAdapter.fromJson(rdr)
                    if (lon == null) {
                        throw Util.unexpectedNull("lon", "lon", rdr)
                    }
                }
                4 -> {
                    kind = stringAdapter.fromJson(rdr)
                    if (kind == null) {
                        throw Util.unexpectedNull("kind", "kind", rdr)
                    }
                    mask = mask and (0x10.inv())
                }
                5 -> {
                    note = nullableStringAdapter.fromJson(rdr)
                    mask = mask and (0x20.inv())
                }
                6 -> {
                    source = stringAdapter.fromJson(rdr)
                    if (source == null) {
                        throw Util.unexpectedNull("source", "source", rdr)
                    }
                    mask = mask and (0x40.inv())
                }
                -1 -> {
                    rdr.skipName()
                    rdr.skipValue()
                }
            }
        }
        rdr.endObject()
        // 0xFFFFFF8C has only bits 2, 3 and 7 upward set, so it matches only when all five
        // defaultable fields were read. Example: JSON with just lat, lon and name gives mask
        // 0xFFFFFFFD. That does not match, so the reflective path fills id, kind, note and source
        // with their defaults.
        if (mask == 0xFFFFFF8C.toInt()) {
            return ShelterDto(
                id = id,
                name = name!!,
                lat = lat ?: throw Util.missingProperty("lat", "lat", rdr),
                lon = lon ?: throw Util.missingProperty("lon", "lon", rdr),
                kind = kind!!,
                note = note,
                source = source!!
            )
        }
        // The synthetic constructor takes the seven values plus the mask. It uses the default for
        // each field whose bit is still set, and it ignores the placeholder nulls passed for those
        // fields.
        return (constructorRef ?: run {
            val tmp = ShelterDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = tmp
            tmp
        }).newInstance(
            id,
            name,
            lat ?: throw Util.missingProperty("lat", "lat", rdr),
            lon ?: throw Util.missingProperty("lon", "lon", rdr),
            kind,
            note,
            source,
            mask,
            null
        )
    }

    override fun toJson(wtr: JsonWriter, value_: ShelterDto?) {
        // Null input throws; callers needing null must wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        wtr.beginObject()
        wtr.name("id")
        nullableStringAdapter.toJson(wtr, value_.id)
        wtr.name("name")
        stringAdapter.toJson(wtr, value_.name)
        wtr.name("lat")
        doubleAdapter.toJson(wtr, value_.lat)
        wtr.name("lon")
        doubleAdapter.toJson(wtr, value_.lon)
        wtr.name("kind")
        stringAdapter.toJson(wtr, value_.kind)
        wtr.name("note")
        nullableStringAdapter.toJson(wtr, value_.note)
        wtr.name("source")
        stringAdapter.toJson(wtr, value_.source)
        wtr.endObject()
    }
}
