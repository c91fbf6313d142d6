/*
 * A support message; only text is required, the other fields default to null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupportRequest(
    val text: String,
    val contact: String? = null,
    val appVersion: String? = null,
    val platform: String? = null,
)
