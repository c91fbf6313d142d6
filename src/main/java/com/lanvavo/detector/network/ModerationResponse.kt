/*
 * Moshi-parsed moderation reply; missing fields default to ok true, autoChat false, updatedAt
 * zero.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModerationResponse(
    val ok: Boolean = true,
    val autoChat: Boolean = false,
    val updatedAt: Long = 0
)
