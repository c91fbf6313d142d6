/*
 * Holds a returned profile in which nickname is required and the other three fields may be null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileResponse(
    val nickname: String,
    val avatar: String?,
    val color: String?,
    val region: String?
)
