/*
 * Decodes and encodes AccountResponse as a JSON object with nine known keys, using Moshi name
 * matching and one delegate adapter per value type. fromJson collects each value into a local and
 * records in an Int bitmask which properties with defaults the JSON supplied. When all of them
 * were supplied, it calls the primary constructor directly. Otherwise it calls the Kotlin defaults
 * constructor through reflection and passes the mask, so omitted properties get their declared
 * defaults. That constructor is looked up once and cached in constructorRef, and toJson writes all
 * nine keys in a fixed order.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AccountResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AccountResponse>() {
    /**
     * The position of each name is the index selectName returns, so the when branches 0 to 8 in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token",
        "id",
        "nickname",
        "role",
        "reporterStatus",
        "avatar",
        "color",
        "region",
        "banned")


    /**
     * Shared by the four non-null String properties token, nickname, role and reporterStatus, and
     * fromJson null-checks each result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "token")


    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "id")


    /**
     * Used for avatar, color and region, whose null results are kept without a check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatar")


    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "banned")

    @Volatile
    private var constructorRef: Constructor<AccountResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AccountResponse)"

    override fun fromJson(reader: JsonReader): AccountResponse {
        var token: String? = null
        // id and banned start non-null because the reflective call passes them into primitive long
        // and boolean parameters, which reject null; when the JSON omits them, their mask bits
        // stay set and the constructor uses its defaults instead.
        var id: Long? = 0L
        var nickname: String? = null
        var role: String? = null
        var reporterStatus: String? = null
        var avatar: String? = null
        var color: String? = null
        var region: String? = null
        var banned: Boolean? = false
        // All bits start set, and reading a property with a default clears the bit at its
        // parameter position; token (bit 0) and nickname (bit 2) never get a bit cleared because
        // they have no default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the input, it is read again and the later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                1 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    nickname = stringAdapter.fromJson(reader)
                    if (nickname == null) {
                        throw Util.unexpectedNull("nickname", "nickname", reader)
                    }
                }
                3 -> {
                    role = stringAdapter.fromJson(reader)
                    if (role == null) {
                        throw Util.unexpectedNull("role", "role", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    reporterStatus = stringAdapter.fromJson(reader)
                    if (reporterStatus == null) {
                        throw Util.unexpectedNull("reporterStatus", "reporterStatus", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    banned = booleanAdapter.fromJson(reader)
                    if (banned == null) {
                        throw Util.unexpectedNull("banned", "banned", reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe05 is -1 with bits 1 and 3 to 8 cleared, meaning every property with a default
        // was read, so id!! and role as String cannot fail here. For example, JSON without avatar
        // and color leaves bits 5 and 6 set, giving 0xfffffe65, so the reflective path runs and
        // those two get their defaults.
        if (mask == 0xfffffe05.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AccountResponse(
                token = token ?: throw Util.missingProperty("token", "token", reader),
                id = id!!,
                nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
                role = role as String,
                reporterStatus = reporterStatus as String,
                avatar = avatar,
                color = color,
                region = region,
                banned = banned!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor

            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AccountResponse> = this.constructorRef ?:
                    AccountResponse::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Arguments must follow the parameter order passed to getDeclaredConstructor. token
            // and nickname are still checked here because the mask tracks only properties with
            // defaults, and the trailing null fills the DEFAULT_CONSTRUCTOR_MARKER parameter.
            return localConstructor.newInstance(
                token ?: throw Util.missingProperty("token", "token", reader),
                id,
                nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
                role,
                reporterStatus,
                avatar,
                color,
                region,
                banned,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AccountResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including avatar, color and region when they are null; whether a
        // null pair appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("nickname")
        stringAdapter.toJson(writer, value_.nickname)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("reporterStatus")
        stringAdapter.toJson(writer, value_.reporterStatus)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("region")
        nullableStringAdapter.toJson(writer, value_.region)
        writer.name("banned")
        booleanAdapter.toJson(writer, value_.banned)
        writer.endObject()
    }
}
