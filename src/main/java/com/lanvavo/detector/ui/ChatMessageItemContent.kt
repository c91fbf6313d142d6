/*
 * Renders one chat message of a lazy list by index and gives ChatBubble callbacks that store that
 * message as the pending report or delete target. Both targets are shared MutableState, so
 * whatever reads them recomposes when a callback fires.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lanvavo.detector.network.ChatMessageDto

internal class ChatMessageItemContent(
    private val items: List<ChatMessageDto>,
    private val isAdmin: Boolean,
    private val reportTarget: MutableState<ChatMessageDto?>,
    private val deleteTarget: MutableState<ChatMessageDto?>,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this access throws.
        val msg = items[index]
        // Keyed on msg, these lambdas are reused across recompositions until this slot shows a
        // different message.
        val onReport: () -> Unit = remember(msg) { { reportTarget.value = msg } }
        val onDelete: () -> Unit = remember(msg) { { deleteTarget.value = msg } }
        ChatBubble(
            msg = msg,
            isAdmin = isAdmin,
            onReport = onReport,
            onDelete = onDelete,
        )
    }
}
