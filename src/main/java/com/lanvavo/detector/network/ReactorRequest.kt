/*
 * JSON request body pairing a region name with an arbitrary payload map.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactorRequest(
    val region: String,
    val payload: Map<String, Any?>
)
