/*
 * Wraps the reporters array of a JSON reply; the key is required.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminReportersResponse(
    val reporters: List<AdminReporterRow>,
)
