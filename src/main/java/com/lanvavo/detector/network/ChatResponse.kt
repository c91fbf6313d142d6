/*
 * Wraps a JSON object whose messages array holds ChatMessageDto entries.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatResponse(
    val messages: List<ChatMessageDto>,
)
