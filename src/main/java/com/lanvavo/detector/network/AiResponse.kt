/*
 * Wraps the reply text in a single string field.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiResponse(val reply: String)
