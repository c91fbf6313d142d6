/*
 * Reads and writes ChatMessageDto as a JSON object for Moshi. fromJson matches each key against
 * the options table by position and stores each value in a local. When a property that has a
 * default is read, it clears that property's bit in mask0. After the object ends, it calls the
 * primary constructor, or a reflectively looked-up defaults constructor that receives the mask
 * when some defaulted key was missing. Required keys (id, nickname, text, ts) raise an error if
 * they are missing or null. toJson writes all twelve keys in declaration order.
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

class ChatMessageDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatMessageDto>() {
  /**
   * Key positions here are the indexes that selectName returns and that the when branches below
   * match. They also equal the constructor parameter positions used as mask bits, so reordering
   * one without the others breaks decoding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "channel", "nickname",
      "avatar", "color", "text", "mediaUrl", "mediaType", "mediaMime", "ts", "authorHash", "mine")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * One String adapter serves channel, nickname and text; the name argument only labels the first
   * of them.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "channel")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "mine")

  /**
   * Caches the defaults constructor so the reflective lookup is normally done once; volatile lets
   * other threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<ChatMessageDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ChatMessageDto").append(')') }

  override fun fromJson(reader: JsonReader): ChatMessageDto {
    // This is a primitive placeholder: if mine is absent, bit 11 stays set and the constructor
    // replaces this false with the declared default.
    var mine: Boolean = false
    reader.beginObject()
    var id: Long? = null
    var channel: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var color: String? = null
    var text: String? = null
    var mediaUrl: String? = null
    var mediaType: String? = null
    var mediaMime: String? = null
    var ts: Long? = null
    var authorHash: String? = null
    // All bits start set, and each defaulted property clears its bit (its parameter index) when it
    // is read. A repeated key just overwrites the local and clears the same bit again.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // Non-transient `id` was null at 'id'
            id = longAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        }
        1 -> {
            channel = stringAdapter.fromJson(reader) ?: throw unexpectedNull("channel", "channel",
                reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
            // Non-transient `nickname` was null at 'nickname'
            nickname = stringAdapter.fromJson(reader) ?: throw unexpectedNull("nickname",
                "nickname", reader)
        }
        3 -> {
            avatar = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
            color = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
            // Non-transient `text` was null at 'text'
            text = stringAdapter.fromJson(reader) ?: throw unexpectedNull("text", "text", reader)
        }
        6 -> {
            mediaUrl = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
            mediaType = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
            mediaMime = nullableStringAdapter.fromJson(reader)
            // $mask is inverted
            mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
            // Non-transient `ts` was null at 'ts'
            ts = longAdapter.fromJson(reader) ?: throw unexpectedNull("ts", "ts", reader)
        }
        // authorHash has no default, so it takes no mask bit; a missing key and an explicit null
        // both leave it null.
        10 -> authorHash = nullableStringAdapter.fromJson(reader)
        11 -> {
            // Non-transient `mine` was null at 'mine'
            mine = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("mine", "mine", reader)
            // $mask is inverted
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
    // -2523 is -1 with bits 1, 3, 4, 6, 7, 8 and 11 cleared (2+8+16+64+128+256+2048 = 2522),
    // meaning every defaulted key was present.
    if (mask0 == -2523) {
      // channel is non-null here because bit 1 is only cleared after a non-null channel was read.
      return ChatMessageDto(
        id = id ?: throw missingProperty("id", "id", reader),
        channel = channel as String,
        nickname = nickname ?: throw missingProperty("nickname", "nickname", reader),
        avatar = avatar,
        color = color,
        text = text ?: throw missingProperty("text", "text", reader),
        mediaUrl = mediaUrl,
        mediaType = mediaType,
        mediaMime = mediaMime,
        ts = ts ?: throw missingProperty("ts", "ts", reader),
        authorHash = authorHash,
        mine = mine
      )
    } else {
      // For example, JSON without channel and mine leaves bits 1 and 11 set, so this path runs and
      // the constructor fills in general and false.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChatMessageDto> = this.constructorRef ?: 
          ChatMessageDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // The last two arguments are the mask and the null for the marker parameter. Required values
      // are still checked before the call.
      return localConstructor.newInstance(
        id ?: throw missingProperty("id", "id", reader),
        channel,
        nickname ?: throw missingProperty("nickname", "nickname", reader),
        avatar,
        color,
        text ?: throw missingProperty("text", "text", reader),
        mediaUrl,
        mediaType,
        mediaMime,
        ts ?: throw missingProperty("ts", "ts", reader),
        authorHash,
        mine,
        mask0,
        null
      )
    }
  }

  /**
   * Writes every property, passing the nullable ones through nullableStringAdapter. A null value_
   * throws instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ChatMessageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("channel")
    stringAdapter.toJson(writer, value_.channel)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("mediaUrl")
    nullableStringAdapter.toJson(writer, value_.mediaUrl)
    writer.name("mediaType")
    nullableStringAdapter.toJson(writer, value_.mediaType)
    writer.name("mediaMime")
    nullableStringAdapter.toJson(writer, value_.mediaMime)
    writer.name("ts")
    longAdapter.toJson(writer, value_.ts)
    writer.name("authorHash")
    nullableStringAdapter.toJson(writer, value_.authorHash)
    writer.name("mine")
    booleanAdapter.toJson(writer, value_.mine)
    writer.endObject()
  }
}
