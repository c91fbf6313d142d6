/*
 * Wraps support items; a missing items key yields an empty list.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupportListResponse(
    val items: List<SupportItem> = emptyList(),
)
