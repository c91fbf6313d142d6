/*
 * Describes one chat message as it is exchanged in JSON. channel defaults to general, mine
 * defaults to false, and the media and style fields default to null.
 */
package com.lanvavo.detector.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatMessageDto(
    val id: Long,
    val channel: String = "general",
    val nickname: String,
    val avatar: String? = null,
    val color: String? = null,
    val text: String,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val mediaMime: String? = null,
    val ts: Long,
    val authorHash: String?,
    val mine: Boolean = false,
)
