/*
 * Converts DonationsResponse to and from JSON for Moshi. fromJson reads keys in any order into
 * nullable locals and records in mask0 which defaulted fields it saw. It then calls the plain
 * constructor when all four were seen, or else the Kotlin defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes all seven fields, defaults included, so
 * an object it writes reads back through the direct path.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DonationsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DonationsResponse>() {
    /**
     * The positions here are the indices selectName returns, so they must stay in step with the
     * when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "note", "goal",
        "raised", "currency", "percent", "updatedAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "goal")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "updatedAt")

    @Volatile
    private var constructorRef: Constructor<DonationsResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(DonationsResponse)"

    override fun fromJson(reader: JsonReader): DonationsResponse {
        var title: String? = null
        var note: String? = null
        var goal: Int? = null
        var raised: Int? = null
        var currency: String? = null
        // percent and updatedAt start non-null because newInstance unboxes them into primitive
        // parameters. A null there would throw even when the mask tells the constructor to ignore
        // the value.
        var percent: Int? = 0
        var updatedAt: Long? = 0L
        // Each bit matches a constructor parameter by position. A set bit makes the defaults
        // constructor use that parameter's default, and clearing it keeps the parsed value. The
        // bits for title, goal and raised (0, 2 and 3) are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                }
                1 -> {
                    note = stringAdapter.fromJson(reader)
                    if (note == null) {
                        throw Util.unexpectedNull("note", "note", reader)
                    } else {
                        // This clears bit 1 for note; the branches below clear bits 4, 5 and 6 for
                        // currency, percent and updatedAt.
                        mask0 = mask0 and 0xfffffffd.toInt()
                    }
                }
                2 -> {
                    goal = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goal", "goal",
                            reader)
                }
                3 -> {
                    raised = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("raised",
                            "raised", reader)
                }
                4 -> {
                    currency = stringAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    } else {
                        mask0 = mask0 and 0xffffffef.toInt()
                    }
                }
                5 -> {
                    percent = intAdapter.fromJson(reader)
                    if (percent == null) {
                        throw Util.unexpectedNull("percent", "percent", reader)
                    } else {
                        mask0 = mask0 and 0xffffffdf.toInt()
                    }
                }
                6 -> {
                    updatedAt = longAdapter.fromJson(reader)
                    if (updatedAt == null) {
                        throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    } else {
                        mask0 = mask0 and 0xffffffbf.toInt()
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
        // 0xffffff8d is -1 with bits 1, 4, 5 and 6 cleared, so note, currency, percent and
        // updatedAt were all present and the !! calls cannot fail. Example:
        // {"title":"A","goal":100,"raised":40} leaves mask0 at -1, so the reflective branch runs
        // and fills in note "", currency "RUB", percent 0 and updatedAt 0.
        if (mask0 == 0xffffff8d.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DonationsResponse(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                note = note!!,
                goal = goal ?: throw Util.missingProperty("goal", "goal", reader),
                raised = raised ?: throw Util.missingProperty("raised", "raised", reader),
                currency = currency!!,
                percent = percent!!,
                updatedAt = updatedAt!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (including default masks)
            val localConstructor: Constructor<DonationsResponse> = this.constructorRef ?:
                    DonationsResponse::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing mask0 and null fill the defaults constructor's mask and marker
            // parameters. A missing required key still throws before the call is made.
            return localConstructor.newInstance(
                title ?: throw Util.missingProperty("title", "title", reader),
                note,
                goal ?: throw Util.missingProperty("goal", "goal", reader),
                raised ?: throw Util.missingProperty("raised", "raised", reader),
                currency,
                percent,
                updatedAt,
                mask0,
                null
            )
        }
    }

    /**
     * Null input throws, so callers that need nullable values wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DonationsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("note")
        stringAdapter.toJson(writer, value_.note)
        writer.name("goal")
        intAdapter.toJson(writer, value_.goal)
        writer.name("raised")
        intAdapter.toJson(writer, value_.raised)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("percent")
        intAdapter.toJson(writer, value_.percent)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
