/*
 * Reads and writes AdminAccountsResponse for Moshi. The accounts array goes through an adapter for
 * List<AdminAccountRow>, and meId goes through a nullable Long adapter. fromJson records in mask0
 * whether meId appeared. It then calls the constructor directly or, when meId is absent, a
 * reflectively found defaults constructor cached in constructorRef.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AdminAccountsResponseJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<AdminAccountsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accounts", "meId")

  private val listOfAdminAccountRowAdapter: JsonAdapter<List<AdminAccountRow>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdminAccountRow::class.java),
      emptySet(), "accounts")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "meId")

  @Volatile
  private var constructorRef: Constructor<AdminAccountsResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AdminAccountsResponse").append(')') }

  override fun fromJson(reader: JsonReader): AdminAccountsResponse {var accounts: List<AdminAccountRow>? = null
    var meId: Long? = null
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
          // A JSON null for accounts is rejected here; an absent key is rejected only after
          // endObject, by missingProperty.
          accounts = listOfAdminAccountRowAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("accounts", "accounts", reader)
        }
        1 -> {
          meId = nullableLongAdapter.fromJson(reader)
          // -0x3 equals 2.inv(), so this clears bit 1 and meId, even an explicit null, is used as
          // given instead of its default.
          mask0 = mask0 and -0x3
        }
        else -> Unit
      }
    }
    reader.endObject()
    // Example: {"accounts":[]} leaves mask0 at -1, not 0xfffffffd, so the reflective constructor
    // receives mask -1 and applies meId's default of null.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AdminAccountsResponse(
        accounts = accounts ?: throw Util.missingProperty("accounts", "accounts", reader),
        meId = meId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AdminAccountsResponse::class.java.getDeclaredConstructor(List::class.java,
          java.lang.Long::class.java, java.lang.Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).
          also { this.constructorRef = it }
      return localConstructor.newInstance(
          accounts ?: throw Util.missingProperty("accounts", "accounts", reader),
          meId,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AdminAccountsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accounts")
    listOfAdminAccountRowAdapter.toJson(writer, value_.accounts)
    writer.name("meId")
    // Under Moshi's default writer settings, a null meId omits the key.
    nullableLongAdapter.toJson(writer, value_.meId)
    writer.endObject()
  }
}
