/*
 * Request body carrying a settings string, serialized by Moshi.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsRequest(
    val settings: String
)
