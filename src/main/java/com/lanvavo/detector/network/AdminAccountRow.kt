/*
 * Describes one account row whose snake_case JSON keys are mapped by @Json; every property except
 * id has a default, so the JSON may omit it.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminAccountRow(
    val id: Long,
    val nickname: String = "",
    val role: String = "user",
    @Json(name = "reporter_status") val reporterStatus: String = "none",
    val banned: Int = 0,
    val region: String? = null,
    @Json(name = "created_at") val createdAt: Long = 0,
    @Json(name = "last_seen") val lastSeen: Long = 0,
)
