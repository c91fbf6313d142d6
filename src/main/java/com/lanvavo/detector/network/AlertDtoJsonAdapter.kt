/*
 * Converts alert JSON objects to AlertDto values and back using Moshi. fromJson reads keys in any
 * order into local nullable variables, hands each value to a typed adapter fetched once in the
 * constructor, and records in a bit mask which defaulted properties were present. Once the object
 * closes, it checks the required properties. It then builds AlertDto through the primary
 * constructor when every defaulted property was present, and otherwise through the reflective
 * default-arguments constructor cached in constructorRef. toJson writes all fourteen keys in a
 * fixed order with the same adapters.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AlertDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AlertDto>() {
    /**
     * The position of each key here is the index selectName returns, so every when branch in
     * fromJson depends on this order; a new key needs its own branch and, if it has a default, its
     * own mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "region", "title",
        "body", "severity", "source", "link", "ts", "regionId", "district", "type", "lat", "lon",
        "dupCount")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * Shared by region, title, body, severity and type; it rejects JSON null, and the callers turn
     * that into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "region")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "source")

    /**
     * Uses the boxed Double type so that lat and lon can hold null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "dupCount")

    /**
     * Volatile so a constructor stored by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AlertDto>? = null

    /**
     * The capacity of 30 is the exact result length: 21 characters for the prefix, 8 for the name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("AlertDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AlertDto {
        var id: Long? = null
        var region: String? = null
        var title: String? = null
        var body: String? = null
        var severity: String? = null
        var source: String? = null
        var link: String? = null
        var ts: Long? = null
        var regionId: String? = null
        var district: String? = null
        var type: String? = null
        var lat: Double? = null
        var lon: Double? = null
        // This 0 is only a placeholder: when dupCount is absent its mask bit stays set and the
        // constructor uses the class default instead.
        var dupCount: Int? = 0
        // All bits start set; bits 8 to 13 stand for regionId, district, type, lat, lon and
        // dupCount, and each bit is cleared once its key is read, even when the value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null fails here at once, while an absent key fails only after
                    // endObject; a repeated key overwrites the earlier value.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                        "region", reader)
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                }
                3 -> {
                    body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                        "body", reader)
                }
                4 -> {
                    severity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "severity", "severity", reader)
                }
                5 -> {
                    source = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    link = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts",
                        reader)
                }
                8 -> {
                    regionId = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 8 makes regionId pass as read, null included, instead of taking
                    // its default.
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    district = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    // type has a default but is not nullable, so a present null still throws.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    dupCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dupCount",
                        "dupCount", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Every property with a default value was present, so the primary constructor can be used.
        if (mask0 == 0xffffc0ff.toInt()) {
            // Equality with 0xffffc0ff means bits 8 to 13 are all clear, which also means type and
            // dupCount were assigned non-null values, so the casts below hold.
            return AlertDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                region = region ?: throw Util.missingProperty("region", "region", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader),
                severity = severity ?: throw Util.missingProperty("severity", "severity", reader),
                source = source,
                link = link,
                ts = ts ?: throw Util.missingProperty("ts", "ts", reader),
                regionId = regionId,
                district = district,
                type = type as String,
                lat = lat,
                lon = lon,
                dupCount = dupCount as Int
            )
        } else {
            // Runs when any defaulted key is missing. For example, with only lat absent the mask
            // is 0xffffc0ff plus bit 11 (0x800), giving 0xffffc8ff, and lat takes its default. The
            // parameter list mirrors AlertDto's constructor followed by the int mask and the
            // marker type, so it must change whenever that constructor does.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AlertDto> = this.constructorRef ?:
                AlertDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java,
                Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Stores the constructor so that later calls skip the reflective lookup.
                    this.constructorRef = it
            }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker parameter; exceptions thrown inside AlertDto's
            // constructor arrive wrapped by reflection.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                region ?: throw Util.missingProperty("region", "region", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                body ?: throw Util.missingProperty("body", "body", reader),
                severity ?: throw Util.missingProperty("severity", "severity", reader),
                source,
                link,
                ts ?: throw Util.missingProperty("ts", "ts", reader),
                regionId,
                district,
                type,
                lat,
                lon,
                dupCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AlertDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the defaulted ones, so output read back by fromJson
        // takes the primary-constructor path.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("region")
        stringAdapter.toJson(writer, value.region)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.name("severity")
        stringAdapter.toJson(writer, value.severity)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value.source)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value.link)
        writer.name("ts")
        longAdapter.toJson(writer, value.ts)
        writer.name("regionId")
        nullableStringAdapter.toJson(writer, value.regionId)
        writer.name("district")
        nullableStringAdapter.toJson(writer, value.district)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value.lon)
        writer.name("dupCount")
        intAdapter.toJson(writer, value.dupCount)
        writer.endObject()
    }
}
