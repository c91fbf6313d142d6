package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.network.ChatMessageDto

/**
 * Starts as connecting and not connected, in the "general" channel. uploadProgress is null when no
 * upload is running, otherwise between 0 and 1.
 */
data class ChatState(
    val messages: List<ChatMessageDto> = emptyList(),
    val nickname: String = "",
    /** Avatar preset id or null. */
    val avatar: String? = null,
    /** Nickname colour id, or null. */
    val color: String? = null,
    val registered: Boolean = false,
    val sending: Boolean = false,
    val error: String? = null,
    val connecting: Boolean = true,
    val wsConnected: Boolean = false,
    val currentChannel: String = "general",
    /** Reactor broadcast'ы для карт в текущем канале. */
    val reactorBroadcasts: List<ReactorCardData> = emptyList(),
    /** 0..1 prog для media upload (null = не загружается). */
    val uploadProgress: Float? = null,
    val isAccount: Boolean = false,
    /** Число пользователей онлайн. */
    val online: Int = 0,
)
