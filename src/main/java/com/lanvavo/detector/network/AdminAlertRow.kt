package com.lanvavo.detector.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Admin alert row; every field except `id` has a default.
 */
@JsonClass(generateAdapter = true)
data class AdminAlertRow(
    val id: Long,
    val region: String = "",
    @Json(name = "region_id") val regionId: String? = null,
    val district: String? = null,
    val title: String = "",
    val severity: String = "info",
    val type: String = "unknown",
    val source: String? = null,
    @Json(name = "created_at") val ts: Long = 0L,
    @Json(name = "merged_into") val mergedInto: Long? = null,
    @Json(name = "dup_count") val dupCount: Int = 1,
    val hidden: Int = 0,
)
