/*
 * Converts SheltersResponse to and from JSON, which holds a single shelters array. Elements are
 * handled by the ShelterDto adapter that Moshi resolves. When the key is absent, fromJson uses a
 * cached reflective constructor so the empty-list default applies.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class SheltersResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SheltersResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("shelters")
    /**
     * Built from a parameterized List<ShelterDto> type, so each element goes through the
     * ShelterDto adapter.
     */
    private val listOfShelterDtoAdapter: JsonAdapter<List<ShelterDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ShelterDto::class.java),
                emptySet(), "shelters")

    @Volatile
    private var constructorRef: Constructor<SheltersResponse>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SheltersResponse").append(')')
    }

    override fun fromJson(rdr: JsonReader): SheltersResponse {
        var shelters: List<ShelterDto>? = null
        // Stays -1 unless shelters is read; bit 0 set tells the synthetic constructor to use
        // emptyList.
        var mask: Int = -1
        rdr.beginObject()
        while (rdr.hasNext()) {
            when (rdr.selectName(options)) {
                0 -> {
                    shelters = listOfShelterDtoAdapter.fromJson(rdr)
                    // A JSON null for shelters throws rather than becoming an empty list.
                    if (shelters == null) {
                        throw Util.unexpectedNull("shelters", "shelters", rdr)
                    }
                    mask = 0xFFFFFFFE.toInt()
                }
                -1 -> {
                    rdr.skipName()
                    rdr.skipValue()
                }
            }
        }
        rdr.endObject()
        // Matches only when the key was present. Example: input {} leaves mask at -1, so control
        // goes to the reflective path below.
        if (mask == 0xFFFFFFFE.toInt()) {
            return SheltersResponse(shelters!!)
        }
        // The constructor is looked up on first use and then reused; the null marker argument only
        // selects the synthetic signature.
        return (constructorRef ?: run {
            val tmp = SheltersResponse::class.java.getDeclaredConstructor(List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = tmp
            tmp
        }).newInstance(shelters, mask, null)
    }

    override fun toJson(wtr: JsonWriter, value_: SheltersResponse?) {
        // Null input throws; wrap with nullSafe to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        wtr.beginObject()
        wtr.name("shelters")
        listOfShelterDtoAdapter.toJson(wtr, value_.shelters)
        wtr.endObject()
    }
}
