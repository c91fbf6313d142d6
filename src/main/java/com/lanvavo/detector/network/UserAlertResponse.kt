package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * Only expiresAt may be null, while ok and id must be present.
 */
@JsonClass(generateAdapter = true)
data class UserAlertResponse(
    val ok: Boolean,
    val id: Long,
    val expiresAt: Long?,
)
