/*
 * Converts SupportItem objects to and from JSON objects with nine named keys. Reading fills one
 * local per key, tracks in an int mask which defaulted keys arrived, and then builds the item one
 * of two ways. If all seven defaulted keys were read, it calls the plain constructor. Otherwise it
 * calls Kotlin's synthetic defaults constructor through reflection, and the mask tells that
 * constructor which parameters get their defaults. Writing always emits the keys in the same fixed
 * order. The reflected constructor is looked up once per adapter and then cached.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes SupportItem. id and text are required. The other seven fields may be omitted, and
 * then the constructor defaults apply.
 */
public class SupportItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SupportItem>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nickname", "text",
      "contact", "appVersion", "platform", "status", "ts", "adminReply")

  /**
   * Shared by id and ts; a JSON null for either is turned into an unexpectedNull error rather than
   * a null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by nickname, contact, appVersion, platform and adminReply, so an explicit JSON null is
   * kept and overrides the default.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nickname")

  /**
   * Shared by text and status, both of which reject JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "text")

  /**
   * Volatile so a constructor found on one thread is seen by others; two threads racing here just
   * look up the same constructor twice.
   */
  @Volatile
  private var constructorRef: Constructor<SupportItem>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SupportItem").append(')') }

  override fun fromJson(reader: JsonReader): SupportItem {
    var id: Long? = null
    var nickname: String? = null
    var text: String? = null
    var contact: String? = null
    var appVersion: String? = null
    var platform: String? = null
    var status: String? = null
    // When ts is absent this 0L only fills the slot, because bit 7 stays set and the defaults
    // constructor then uses the declared default.
    var ts: Long? = 0L
    var adminReply: String? = null
    // Starts with all bits set; each defaulted key that is read clears its parameter bit, for
    // example 0xfffffffd clears bit 1 for nickname.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws at once, while a missing id is only caught after the object
        // ends; a duplicate key simply overwrites.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          nickname = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffffd.toInt())
        }
        2 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        3 -> {
          contact = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffff7.toInt())
        }
        4 -> {
          appVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xffffffef.toInt())
        }
        5 -> {
          platform = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xffffffdf.toInt())
        }
        6 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask = mask and (0xffffffbf.toInt())
        }
        7 -> {
          ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
          mask = mask and (0xffffff7f.toInt())
        }
        8 -> {
          adminReply = nullableStringAdapter.fromJson(reader)
          mask = mask and (0xfffffeff.toInt())
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // Unknown keys and their values are consumed so that the next hasNext check lands on the
          // following name.
          reader.skipValue()
        }
      }
    }
    // Example: a body holding only id and text leaves mask at -1, so the reflective branch runs
    // and all seven other fields take their defaults.
    reader.endObject()
    // 0xfffffe05 leaves only bits 0 and 2 set, meaning every defaulted field arrived and the plain
    // constructor can be used.
    if (mask == 0xfffffe05.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return SupportItem(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          nickname = nickname,
          text = text ?: throw Util.missingProperty("text", "text", reader),
          contact = contact,
          appVersion = appVersion,
          platform = platform,
          status = status as String,
          ts = ts!!,
          adminReply = adminReply
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<SupportItem> = this.constructorRef ?:
          SupportItem::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caches the lookup so later reads skip getDeclaredConstructor.
          this.constructorRef = it }
      // Arguments follow the constructor's parameter order, then the mask and a null marker; id
      // and text are still checked here because they have no default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nickname,
          text ?: throw Util.missingProperty("text", "text", reader),
          contact,
          appVersion,
          platform,
          status,
          ts,
          adminReply,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Whether null fields such as nickname appear in the output depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, `value`: SupportItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("nickname")
    nullableStringAdapter.toJson(writer, value.nickname)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("contact")
    nullableStringAdapter.toJson(writer, value.contact)
    writer.name("appVersion")
    nullableStringAdapter.toJson(writer, value.appVersion)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value.platform)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("ts")
    longAdapter.toJson(writer, value.ts)
    writer.name("adminReply")
    nullableStringAdapter.toJson(writer, value.adminReply)
    writer.endObject()
  }
}
