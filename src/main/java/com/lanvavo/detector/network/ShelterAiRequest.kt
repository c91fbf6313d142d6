/*
 * Request body sending a latitude and longitude pair as JSON.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShelterAiRequest(
    val lat: Double,
    val lon: Double
)
