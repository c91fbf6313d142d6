/*
 * Converts SupportListResponse to and from a JSON object with one items key. A single mask bit
 * records whether items was read, and that bit picks the plain constructor or the reflective
 * defaults constructor. Items themselves are read and written by the list adapter that Moshi
 * supplies, which relies on an adapter for SupportItem.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SupportListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupportListResponse>() {
  /**
   * Index 0 is the only branch in fromJson that a known name reaches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  /**
   * Requests a List<SupportItem> adapter from Moshi rather than building one here.
   */
  private val listOfSupportItemAdapter: JsonAdapter<List<SupportItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SupportItem::class.java), emptySet(),
      "items")

  /**
   * Volatile cache for the reflected defaults constructor.
   */
  @Volatile
  private var constructorRef: Constructor<SupportListResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SupportListResponse").append(')') }

  override fun fromJson(reader: JsonReader): SupportListResponse {
    var items: List<SupportItem>? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for items is rejected, not treated as an empty list.
          items = listOfSupportItemAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("items", "items", reader)
          // Clears bit 0, the only defaulted parameter.
          mask = mask and (0xfffffffe.toInt())
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // Consumes any other key together with its value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means items was present; an empty object leaves mask at -1 and takes the
    // reflective branch, which supplies emptyList().
    if (mask == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SupportListResponse(
          items = items as List<SupportItem>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SupportListResponse> = this.constructorRef ?:
          SupportListResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stored so the reflection lookup happens once.
          this.constructorRef = it }
      // When items is absent, null is passed for the slot and the set bit 0 makes the constructor
      // use its default.
      return localConstructor.newInstance(
          items,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Always writes the items key, even for an empty list.
   */
  override fun toJson(writer: JsonWriter, `value`: SupportListResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfSupportItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }
}
