/*
 * Request body for creating an alert; severity, type and district may be omitted when constructing
 * it.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminCreateAlertRequest(
    val region: String,
    val title: String,
    val body: String,
    val severity: String = "warning",
    val type: String = "unknown",
    val district: String? = null,
)
