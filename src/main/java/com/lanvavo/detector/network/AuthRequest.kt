/*
 * Holds the nickname and password serialized as an authentication request body.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthRequest(
    val nickname: String,
    val password: String,
)
