/*
 * Holds the list of active reactor broadcasts from one response.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactorActiveResponse(
    val active: List<ReactorBroadcastDto>
)
