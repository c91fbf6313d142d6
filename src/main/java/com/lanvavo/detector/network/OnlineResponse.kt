/*
 * Holds one online count, defaulting to 0 when the key is absent.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnlineResponse(
    val online: Int = 0
)
