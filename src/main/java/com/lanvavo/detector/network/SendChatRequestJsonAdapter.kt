/*
 * Converts SendChatRequest to and from a JSON object with five keys using Moshi. fromJson reads
 * the keys in any order through the options table and skips unknown ones. For each defaulted
 * property it sees, it clears one bit of mask0. If all four defaulted properties were present, it
 * calls the primary constructor. Otherwise it passes the mask to the Kotlin defaults constructor,
 * which is looked up by reflection once and cached in constructorRef. text has no default, so both
 * paths require it. toJson writes every key, and the media fields go through the nullable adapter.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendChatRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SendChatRequest>() {
    public override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("SendChatRequest").append(')')
        }

    private val options: JsonReader.Options = JsonReader.Options.of("text", "channel", "mediaUrl",
        "mediaType", "mediaMime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "text")

    /**
     * A separate nullable adapter lets mediaUrl, mediaType and mediaMime accept a JSON null
     * instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "mediaUrl")

    @Volatile
    private var constructorRef: Constructor<SendChatRequest>? = null

    public override fun fromJson(reader: JsonReader): SendChatRequest {
        var text: String? = null
        var channel: String? = null
        var mediaUrl: String? = null
        var mediaType: String? = null
        var mediaMime: String? = null
        // Bit 1 is channel, bit 2 mediaUrl, bit 3 mediaType and bit 4 mediaMime. Bit 0 belongs to
        // text, which has no default, so it is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // text leaves the mask alone because it has no default; its presence is checked
                // after the loop instead.
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
                        reader)
                1 -> {
                    channel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel",
                            "channel", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit JSON null still clears the bit, so the property is set to the
                    // read null rather than to its default, which is also null.
                    mediaUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    mediaType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    mediaMime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is -1 with bits 1 to 4 cleared. For example, a body with only text leaves
        // mask0 at -1, so the reflective path runs and channel becomes general.
        if (mask0 == 0xffffffe1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SendChatRequest(
                text = text ?: throw Util.missingProperty("text", "text", reader),
                channel = channel!!,
                mediaUrl = mediaUrl,
                mediaType = mediaType,
                mediaMime = mediaMime
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SendChatRequest> =
                this.constructorRef ?: SendChatRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // text is checked before the call so that a missing text raises missingProperty rather
            // than a reflection error. channel may be null here, and the defaults constructor
            // replaces it with general because bit 1 is still set.
            return localConstructor.newInstance(
                text ?: throw Util.missingProperty("text", "text", reader),
                channel,
                mediaUrl,
                mediaType,
                mediaMime,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: SendChatRequest?) {
        // Null is refused here; writing a JSON null needs the adapter to be wrapped with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("channel")
        stringAdapter.toJson(writer, value_.channel)
        writer.name("mediaUrl")
        nullableStringAdapter.toJson(writer, value_.mediaUrl)
        writer.name("mediaType")
        nullableStringAdapter.toJson(writer, value_.mediaType)
        writer.name("mediaMime")
        nullableStringAdapter.toJson(writer, value_.mediaMime)
        writer.endObject()
    }
}
