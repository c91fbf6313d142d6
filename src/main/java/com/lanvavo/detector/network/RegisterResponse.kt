/*
 * Registration reply: token, nickname and deviceId are required, while avatar, color and region
 * default to null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterResponse(
    val token: String,
    val nickname: String,
    val deviceId: String,
    val avatar: String? = null,
    val color: String? = null,
    val region: String? = null
)
