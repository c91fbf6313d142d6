package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * Only expiresAt may be null, while ok and id must be present; notified (how many devices the
 * server sent the alert to) reads 0 when absent.
 */
@JsonClass(generateAdapter = true)
data class UserAlertResponse(
    val ok: Boolean,
    val id: Long,
    val expiresAt: Long?,
    val notified: Int = 0,
)
