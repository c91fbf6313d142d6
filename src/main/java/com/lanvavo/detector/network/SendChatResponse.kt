/*
 * Holds the JSON reply to a sent chat message: id, text and ts.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendChatResponse(
    val id: Long,
    val text: String,
    val ts: Long
)
