/*
 * Pairs a context string with an ordered list of chat messages.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiRequest(val context: String, val messages: List<AiMessage>)
