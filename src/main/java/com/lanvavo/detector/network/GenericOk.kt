package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * Every field defaults, so an empty JSON object decodes to ok=true, reports=null, note="". note is
 * the server's word on what the call did (e.g. how many devices an alert reached).
 */
@JsonClass(generateAdapter = true)
data class GenericOk(
    val ok: Boolean = true,
    val reports: Int? = null,
    val note: String = "",
)
