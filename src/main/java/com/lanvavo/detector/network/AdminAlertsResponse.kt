/*
 * Top-level JSON body that holds the list of admin alert rows.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminAlertsResponse(
    val alerts: List<AdminAlertRow>,
)
