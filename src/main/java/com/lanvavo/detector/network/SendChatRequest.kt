/*
 * Outgoing chat message body: text is required, channel defaults to general, and the three media
 * fields may be null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendChatRequest(
        val text: String,
        val channel: String = "general",
        val mediaUrl: String? = null,
        val mediaType: String? = null,
        val mediaMime: String? = null,
)
