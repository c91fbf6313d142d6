/*
 * Converts SupportRequest to and from a JSON object with the keys text, contact, appVersion and
 * platform. While reading, each optional key that arrives clears one mask bit. When all three
 * arrived the plain constructor is called, and otherwise the synthetic defaults constructor is
 * reached through reflection and its lookup is cached. Writing emits all four keys in a fixed
 * order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SupportRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupportRequest>() {
  /**
   * Order must match the indices 0 to 3 handled in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "contact", "appVersion",
      "platform")

  /**
   * Used only for text, so a JSON null there is an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * Shared by the three nullable fields; a JSON null still counts as present and clears its mask
   * bit.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contact")

  /**
   * Volatile cache so the constructor lookup is shared across threads.
   */
  @Volatile
  private var constructorRef: Constructor<SupportRequest>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SupportRequest").append(')') }

  override fun fromJson(reader: JsonReader): SupportRequest {
    var text: String? = null
    var contact: String? = null
    var appVersion: String? = null
    var platform: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Explicit null fails at once; a missing text fails only after endObject via
        // missingProperty.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> {
          contact = nullableStringAdapter.fromJson(reader)
          // Bits 1 to 3 belong to contact, appVersion and platform in that order.
          mask = mask and (0xfffffffd.toInt())
        }
        2 -> {
          appVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffb.toInt())
        }
        3 -> {
          platform = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffff7.toInt())
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared, meaning all three optional keys were read;
    // for example, a body with only text and contact leaves 0xfffffff5 and goes to the reflective
    // branch.
    if (mask == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SupportRequest(
          text = text ?: throw Util.missingProperty("text", "text", reader),
          contact = contact,
          appVersion = appVersion,
          platform = platform
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SupportRequest> = this.constructorRef ?:
          SupportRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the constructor which of the trailing three parameters to default, and the
      // final null fills the marker parameter.
      return localConstructor.newInstance(
          text ?: throw Util.missingProperty("text", "text", reader),
          contact,
          appVersion,
          platform,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Passing null throws instead of writing a JSON null, so callers needing that must wrap the
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, `value`: SupportRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("contact")
    nullableStringAdapter.toJson(writer, value.contact)
    writer.name("appVersion")
    nullableStringAdapter.toJson(writer, value.appVersion)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value.platform)
    writer.endObject()
  }
}
