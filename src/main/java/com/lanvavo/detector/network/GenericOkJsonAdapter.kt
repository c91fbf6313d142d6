/*
 * Converts GenericOk to and from JSON, treating every key as optional. fromJson reads ok, reports
 * and note into locals and clears a mask bit for each key it meets. Once the object ends, it uses
 * the plain constructor when all three keys appeared, or otherwise the reflected defaults
 * constructor cached in constructorRef. toJson always names all three fields.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenericOkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GenericOk>() {
    /**
     * This order gives the selectName indices 0, 1 and 2 that the when branches below rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "reports", "note")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    /**
     * The boxed Int type lets a JSON null for reports be accepted rather than rejected.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "reports")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "note")

    override fun toString(): String = "GeneratedJsonAdapter(GenericOk)"

    override fun fromJson(reader: JsonReader): GenericOk {
        // ok starts as false, not null, so that newInstance can unbox it into the primitive
        // Boolean parameter. When the key is absent, the mask makes the constructor use true
        // instead.
        var ok: Boolean? = false
        var reports: Int? = null
        var note: String? = null
        // Bit 0 tracks ok, bit 1 reports and bit 2 note; a set bit makes the constructor apply that
        // parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null is kept and still clears bit 1, which gives the same result
                    // as the default null.
                    reports = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    note = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note",
                            "note", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Example: {"ok":false,"note":"sent"} clears bits 0 and 2 only, leaving 0xfffffffa. The
        // reflective branch below then runs, and reports takes its default null.
        reader.endObject()
        // 0xfffffff8 means all three bits were cleared, so every key appeared.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return GenericOk(
                ok = ok!!,
                reports = reports,
                note = note!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (including default masks)
            val localConstructor: Constructor<GenericOk> = this.constructorRef ?:
                    GenericOk::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // An empty object leaves the mask at -1 and yields ok=true, reports=null, note="" from
            // the defaults.
            return localConstructor.newInstance(
                ok,
                reports,
                note,
                mask0,
                null
            )
        }
    }

    /**
     * Null input throws, so wrap this adapter with nullSafe() for nullable values. A null reports
     * is still passed to the nullable adapter rather than skipped.
     */
    override fun toJson(writer: JsonWriter, value_: GenericOk?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("reports")
        nullableIntAdapter.toJson(writer, value_.reports)
        writer.name("note")
        stringAdapter.toJson(writer, value_.note)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<GenericOk>? = null
}
