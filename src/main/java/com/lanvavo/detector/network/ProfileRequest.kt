/*
 * Carries profile fields to send. Each field is optional and defaults to null, so any subset of
 * them can be given.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileRequest(
    val nickname: String? = null,
    val avatar: String? = null,
    val color: String? = null,
    val region: String? = null
)
