/*
 * Holds a reporter status reply; each field falls back to a default when the JSON leaves it out.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReporterStatusResponse(
        val ok: Boolean = true,
        val status: String = "none",
        val account: Boolean = false,
)
