package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * REST API Flight History (get /flights/aircraft)
 */

@JsonClass(generateAdapter = true)
data class OpenSkyFlight(
    val icao24: String?,
    val firstSeen: Long?,
    val estDepartureAirport: String?,
    val lastSeen: Long?,
    val estArrivalAirport: String?,
    val callsign: String?
)
