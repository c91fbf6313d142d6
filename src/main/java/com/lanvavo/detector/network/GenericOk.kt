package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

/**
 * Both fields default, so an empty JSON object decodes to ok=true, reports=null.
 */
@JsonClass(generateAdapter = true)
data class GenericOk(
    val ok: Boolean = true,
    val reports: Int? = null,
)
