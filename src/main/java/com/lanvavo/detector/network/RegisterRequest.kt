/*
 * Registration body serialized by Moshi; avatar, color and region default to null when omitted.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(
    val deviceId: String,
    val nickname: String?,
    val avatar: String? = null,
    val color: String? = null,
    val region: String? = null
)
