/*
 * Reads and writes AdminReporterRow JSON objects field by field. fromJson matches keys against a
 * fixed option table, rejects nulls in non-null fields and clears one mask bit for each defaulted
 * field it sees. If all six are seen, it calls the plain constructor; otherwise it calls a
 * synthetic defaults constructor, found once by reflection, so absent fields get their declared
 * defaults. toJson writes all seven keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DuplicatedCode", "RedundantVisibilityModifier")
public class AdminReporterRowJsonAdapter(moshi: Moshi) : JsonAdapter<AdminReporterRow>() {
    /**
     * selectName returns a key's index in this list, so the when branches in fromJson depend on
     * this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nickname",
            "reporter_status", "reporter_note", "reporter_at", "region", "banned")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "nickname")

    /**
     * Shared by note and region, whose JSON nulls are kept rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "note")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "appliedAt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "banned")

    @Volatile
    private var constructorRef: Constructor<AdminReporterRow>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AdminReporterRow").append(')')
    }

    override fun fromJson(reader: JsonReader): AdminReporterRow {
        var id: Long? = null
        var nickname: String? = null
        var status: String? = null
        var note: String? = null
        var appliedAt: Long? = null
        var region: String? = null
        // Starts at 0, not null, because the defaults constructor takes a primitive int here; when
        // banned is absent its mask bit stays set and the declared default wins anyway.
        var banned: Int? = 0
        // All bits start set. Bits 1 to 6 stand for nickname through banned and are cleared as
        // each key is read, while bit 0, for id, which has no default, never is.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    nickname = stringAdapter.fromJson(reader)
                    if (nickname == null) {
                        throw Util.unexpectedNull("nickname", "nickname", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "reporter_status", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    note = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    appliedAt = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    banned = intAdapter.fromJson(reader)
                    if (banned == null) {
                        throw Util.unexpectedNull("banned", "banned", reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff81 is -1 with bits 1 to 6 (0x7e) cleared, meaning every defaulted field was
        // present. A reply with only id and nickname leaves 0xfffffffd and takes the other branch.
        if (mask == 0xffffff81.toInt()) {
            return AdminReporterRow(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                nickname = nickname as kotlin.String,
                status = status as kotlin.String,
                note = note,
                appliedAt = appliedAt,
                region = region,
                banned = banned as kotlin.Int
            )
        } else {
            // The parameter types must match the data class order, followed by the int mask and
            // the marker type; any mismatch throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AdminReporterRow> = this.constructorRef ?:
                AdminReporterRow::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java,
                    Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Set mask bits make the constructor use defaults, so the nulls passed for an absent
            // nickname or status are discarded; a missing id still throws.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                nickname,
                status,
                note,
                appliedAt,
                region,
                banned,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Whether a null note, reporter_at or region is emitted depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: AdminReporterRow?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("nickname")
        stringAdapter.toJson(writer, value_.nickname)
        writer.name("reporter_status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("reporter_note")
        nullableStringAdapter.toJson(writer, value_.note)
        writer.name("reporter_at")
        nullableLongAdapter.toJson(writer, value_.appliedAt)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.name("banned")
        intAdapter.toJson(writer, value_.banned)
        writer.endObject()
    }
}
