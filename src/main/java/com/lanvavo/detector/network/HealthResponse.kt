/*
 * Moshi-generated JSON model of a health reply; missing count fields default to zero.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthResponse(
    val ok: Boolean,
    val devices: Int = 0,
    val messages: Int = 0,
    val alerts: Int = 0
)
