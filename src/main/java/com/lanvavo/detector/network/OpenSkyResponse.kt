/*
 * Holds a snapshot time and optional state rows as untyped lists, leaving each element for callers
 * to interpret.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OpenSkyResponse(
    val time: Long,
    val states: List<List<Any?>>?
)
