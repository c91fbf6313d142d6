/*
 * Describes one alert read from JSON. Keys missing from the input take the Kotlin defaults, such
 * as type "unknown" and dupCount 1.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlertDto(
    val id: Long,
    val region: String,
    val title: String,
    val body: String,
    val severity: String,
    val source: String?,
    val link: String?,
    val ts: Long,
    val regionId: String? = null,
    val district: String? = null,
    val type: String = "unknown",
    val lat: Double? = null,
    val lon: Double? = null,
    val dupCount: Int = 1,
)
