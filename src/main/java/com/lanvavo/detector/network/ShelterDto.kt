/*
 * Holds one shelter point; only lat and lon are required, so JSON may omit every other field.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShelterDto(
    val id: String? = null,
    val name: String = "Укрытие",
    val lat: Double,
    val lon: Double,
    val kind: String = "shelter",
    val note: String? = null,
    val source: String = "osm"
)
