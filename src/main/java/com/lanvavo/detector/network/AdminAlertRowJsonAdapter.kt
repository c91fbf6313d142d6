/*
 * Converts AdminAlertRow to and from a JSON object with snake_case keys, such as created_at for ts
 * and dup_count for dupCount. fromJson reads keys in any order into local nullable slots and
 * records in a bitmask which defaulted parameters appeared. It then calls either the primary
 * constructor or a reflected defaults constructor that fills in the gaps. toJson writes all twelve
 * keys in one fixed order. The child adapters and the cached constructor belong to this adapter
 * instance and are shared by every call.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class AdminAlertRowJsonAdapter(moshi: Moshi) : JsonAdapter<AdminAlertRow>() {
    /**
     * selectName returns a key's position in this list, so the order must match the when branches
     * in fromJson; for example, 'created_at' at index 8 feeds ts.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "region", "region_id", "district", "title",
        "severity", "type", "source", "created_at", "merged_into", "dup_count", "hidden")

    /**
     * Shared by id and created_at, both of which are read and written as a primitive long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "id")

    /**
     * Shared by the four required string fields: region, title, severity and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "region")

    /**
     * Shared by regionId, district and source, the string fields that accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "regionId")

    /**
     * Boxed Long is used so mergedInto can be read and written as JSON null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "mergedInto")

    /**
     * Shared by dupCount and hidden.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "dupCount")

    @Volatile
    private var constructorRef: Constructor<AdminAlertRow>? = null

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(AdminAlertRow)": 21 + 13 + 1
     * characters.
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("AdminAlertRow").append(')') }

    /**
     * A required key whose value is JSON null throws unexpectedNull at once, while an absent id
     * throws missingProperty after the object ends, and any other absent key falls back to its
     * constructor default. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AdminAlertRow {
        var id: Long? = null
        var region: String? = null
        var regionId: String? = null
        var district: String? = null
        var title: String? = null
        var severity: String? = null
        var type: String? = null
        var source: String? = null
        // ts, dupCount and hidden start non-null because they fill primitive slots in
        // newInstance, where null cannot be unboxed. While their mask bit is set, the constructor
        // ignores this placeholder and uses its default.
        var ts: Long? = 0L
        var mergedInto: Long? = null
        var dupCount: Int? = 0
        var hidden: Int? = 0
        // One bit per parameter with a default value, cleared once that value has been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                1 -> {
                    region = stringAdapter.fromJson(reader) ?: throw unexpectedNull("region", "region",
                        reader)
                    // The bit is cleared only after the null check passes, so a cleared bit 1
                    // guarantees that region holds a string.
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    // An explicit JSON null is stored and still clears bit 2, so the constructor
                    // receives null instead of the default.
                    regionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    district = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "title", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    severity = stringAdapter.fromJson(reader) ?: throw unexpectedNull("severity", "severity", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    type = stringAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    // The JSON key is created_at, but the error names the Kotlin property ts,
                    // which is the first argument.
                    ts = longAdapter.fromJson(reader) ?: throw unexpectedNull("ts", "created_at", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    mergedInto = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    dupCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("dupCount", "dup_count",
                            reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    hidden = intAdapter.fromJson(reader) ?: throw unexpectedNull("hidden", "hidden",
                            reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff001 has bit 0 and bits 12 to 31 set, meaning bits 1 to 11 are all cleared. If
        // only "hidden" were missing, bit 11 would stay set, mask0 would be 0xfffff801, and the
        // defaults constructor would be used. On the direct path, the casts and !! hold because
        // each cleared bit means its slot received a non-null value.
        if (mask0 == 0xfffff001.toInt()) {
            // Every parameter with a default was read, so the primary constructor can be called directly.
            return AdminAlertRow(
                id = id ?: throw missingProperty("id", "id", reader),
                region = region as String,
                regionId = regionId,
                district = district,
                title = title as String,
                severity = severity as String,
                type = type as String,
                source = source,
                ts = ts!!,
                mergedInto = mergedInto,
                dupCount = dupCount!!,
                hidden = hidden!!
            )
        }
        // Otherwise the synthetic defaults constructor fills in what is missing.
        val localConstructor: Constructor<AdminAlertRow> = this.constructorRef
            ?: AdminAlertRow::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Long::class.javaPrimitiveType, Long::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the looked-up parameter types: the twelve values, then mask0 (the third
        // int type) so the constructor knows which slots to replace with defaults, then null for
        // the marker parameter. Slots whose bit is still set pass null or the zero placeholders,
        // which are ignored.
        return localConstructor.newInstance(
            id ?: throw missingProperty("id", "id", reader),
            region,
            regionId,
            district,
            title,
            severity,
            type,
            source,
            ts,
            mergedInto,
            dupCount,
            hidden,
            mask0,
            null
        )
    }

    /**
     * Throws on a null row instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles that case.
     */
    override fun toJson(writer: JsonWriter, value_: AdminAlertRow?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each call writes every key in the order of options; nullable fields are handed their
        // null value, and the writer decides how that is emitted.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("region")
        stringAdapter.toJson(writer, value_.region)
        writer.name("region_id")
        nullableStringAdapter.toJson(writer, value_.regionId)
        writer.name("district")
        nullableStringAdapter.toJson(writer, value_.district)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("severity")
        stringAdapter.toJson(writer, value_.severity)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("created_at")
        // ts is written under created_at, the same key fromJson reads it from, so a round trip
        // keeps the value.
        longAdapter.toJson(writer, value_.ts)
        writer.name("merged_into")
        nullableLongAdapter.toJson(writer, value_.mergedInto)
        writer.name("dup_count")
        intAdapter.toJson(writer, value_.dupCount)
        writer.name("hidden")
        intAdapter.toJson(writer, value_.hidden)
        writer.endObject()
    }
}
