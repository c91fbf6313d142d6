package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * Account of api/auth/register, api/auth/login and api/auth/me; token and nickname are required.
 */
@JsonClass(generateAdapter = true)
data class AccountResponse(
    val token: String,
    val id: Long = 0L,
    val nickname: String,
    val role: String = "user",
    val reporterStatus: String = "none",
    val avatar: String? = null,
    val color: String? = null,
    val region: String? = null,
    val banned: Boolean = false,
)
