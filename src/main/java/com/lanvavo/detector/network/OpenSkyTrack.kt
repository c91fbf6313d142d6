/*
 * Carries one track record in which every field may be null or missing.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenSkyTrack(
    val icao24: String?,
    val startTime: Double?,
    val endTime: Double?,
    val callsign: String?,
    val path: List<List<Any?>>?
)
