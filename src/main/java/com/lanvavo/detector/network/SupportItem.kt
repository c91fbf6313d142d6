package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * id and text have no defaults, so they are required, and ts falls back to 0. adminReply is the
 * admin's answer, null until one is saved.
 */
@JsonClass(generateAdapter = true)
data class SupportItem(
    val id: Long,
    val nickname: String? = null,
    val text: String,
    val contact: String? = null,
    val appVersion: String? = null,
    val platform: String? = null,
    val status: String = "open",
    val ts: Long = 0,
    val adminReply: String? = null
)
