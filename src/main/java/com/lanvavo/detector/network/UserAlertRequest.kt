/*
 * Holds an alert's region, title and body, plus optional severity, type, district, coordinates and
 * region id, each with a declared default.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAlertRequest(
    val region: String,
    val title: String,
    val body: String,
    val severity: String = "warning",
    val type: String = "unknown",
    val district: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val regionId: String? = null,
)
