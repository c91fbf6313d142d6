/*
 * Response holding optional settings text, which defaults to null when absent.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsResponse(
    val settings: String? = null
)
