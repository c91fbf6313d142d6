/*
 * Wraps the alerts array of a response body as a list of AlertDto.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlertsResponse(
    val alerts: List<AlertDto>,
)
