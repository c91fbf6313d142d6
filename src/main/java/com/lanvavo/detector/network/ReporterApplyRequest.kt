/*
 * Holds one optional note string, which is null when not given.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReporterApplyRequest(
    val note: String? = null
)
