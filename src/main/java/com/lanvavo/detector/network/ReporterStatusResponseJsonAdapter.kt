/*
 * Reads and writes ReporterStatusResponse with Moshi as a JSON object with the keys ok, status and
 * account. fromJson makes one pass over the object. It matches names against a prebuilt options
 * table, skips unknown keys and records in a bit mask which properties appeared. When all three
 * appear it calls the primary constructor. Otherwise it passes the mask to the Kotlin defaults
 * constructor, which is found by reflection once and then cached, so absent keys get their
 * declared defaults. toJson writes all three keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReporterStatusResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReporterStatusResponse>() {
    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("ReporterStatusResponse").append(')')
        }

    /**
     * The index order here must match the when branches in fromJson: 0 is ok, 1 is status and 2 is
     * account.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "status", "account")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "status")

    /**
     * Caches the reflective constructor. Volatile makes a value set on one thread visible to
     * others, and a race at worst looks the constructor up twice.
     */
    @Volatile
    private var constructorRef: Constructor<ReporterStatusResponse>? = null

    public override fun fromJson(reader: JsonReader): ReporterStatusResponse {
        // These false values are only placeholders; when a bit in mask0 stays set, the defaults
        // constructor puts the declared default in place of the passed value.
        var ok: Boolean? = false
        var status: String? = null
        var account: Boolean? = false
        // A set bit means that parameter was absent and takes its default: bit 0 is ok, bit 1 is
        // status and bit 2 is account. Reading a key clears its bit.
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
                    // A JSON null for ok is rejected as an error rather than being mapped to the
                    // default.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    account = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("account",
                            "account", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared, which means every key was seen. For
        // example, a body with only ok leaves 0xfffffffe, so status and account get their defaults
        // through the reflective path.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ReporterStatusResponse(
                ok = ok!!,
                status = status as String,
                account = account!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ReporterStatusResponse> =
                this.constructorRef ?: ReporterStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter, which only gives the synthetic
            // constructor its distinct signature.
            return localConstructor.newInstance(
                ok,
                status,
                account,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ReporterStatusResponse?) {
        // Null is refused here; a caller has to wrap the adapter with nullSafe to write a JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("account")
        booleanAdapter.toJson(writer, value_.account)
        writer.endObject()
    }
}
