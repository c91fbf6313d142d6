/*
 * Holds one report row for Moshi, where device_id and created_at map to deviceId and ts, and every
 * property except id has a default.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminReportRow(
    val id: Long,
    @Json(name = "device_id") val deviceId: String? = null,
    val nickname: String = "",
    val text: String    = "",
    val reports: Int    = 0,
    val hidden: Int     = 0,
    @Json(name = "created_at") val ts: Long = 0
)
