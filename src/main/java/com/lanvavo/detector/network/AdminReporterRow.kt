/*
 * Holds one reporter record from JSON; status, note and time map to reporter_-prefixed keys, and
 * every field but id has a default.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminReporterRow(
    val id: Long,
    val nickname: String = "",
    @Json(name = "reporter_status") val status: String = "pending",
    @Json(name = "reporter_note") val note: String? = null,
    @Json(name = "reporter_at") val appliedAt: Long? = null,
    val region: String? = null,
    val banned: Int = 0,
)
