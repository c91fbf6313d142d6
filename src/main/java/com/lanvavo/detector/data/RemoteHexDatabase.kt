/*
 * Keeps a replaceable lookup table of specific ICAO24 hex codes parsed from a JSON array, and
 * turns a matching code into a high-confidence classification. reload builds a complete new map
 * and installs it with one atomic set, so current and classify see either the old table or the new
 * one, never a half-filled one.
 */
package com.lanvavo.detector.data

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * In-memory обновляемая база конкретных hex ICAO24 военных бортов.
 */
object RemoteHexDatabase {

    @JsonClass(generateAdapter = true)
    data class RemoteHex(
        val hex: String,
        val country: String,
        val operator: String,
        val type: String?
    )

    private val cache = AtomicReference<Map<String, RemoteHex>>(emptyMap())

    fun current(): Map<String, RemoteHex> = cache.get()

    fun reload(json: String) {
        try {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val listType = Types.newParameterizedType(List::class.java, RemoteHex::class.java)
            val adapter = moshi.adapter<List<RemoteHex>>(listType)
            // A JSON null literal returns early and also keeps the old map.
            val items = adapter.fromJson(json) ?: return
            // Keys are trimmed and upper-cased to match classify's normalised lookup; with
            // duplicate hex codes the last entry wins.
            cache.set(items.associateBy { it.hex.trim().uppercase(Locale.ROOT) })
        } catch (_: Exception) {
            // оставляем прежний кэш
        }
    }

    fun classify(icao24: String?): MilitaryClassification? {
        val h = icao24?.trim()?.uppercase(Locale.ROOT) ?: return null
        val r = cache.get()[h] ?: return null
        return MilitaryClassification(
            r.country,
            r.operator,
            r.type ?: "военный",
            MilitaryClassification.Confidence.HIGH,
            "Hex $h из remote-базы"
        )
    }

}
