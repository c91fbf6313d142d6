/*
 * Saves profile edits from a three-argument callback: a single coroutine on the lifecycle scope
 * first updates the chat nickname, then sends nickname, avatar and color to the backend
 * repository.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.viewmodel.ChatState
import com.lanvavo.detector.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

internal class NicknameSave(
    private val scope: LifecycleCoroutineScope,
    private val chatViewModel: ChatViewModel,
    private val app: DetectorApp,
    private val chatState: State<ChatState>
) : (String?, String?, String?) -> Unit {
    override fun invoke(avatar: String?, color: String?, nick: String?) {
        scope.launch {
            // Without a new nickname, the current one from the chat state is kept
            chatViewModel.changeNickname(nick ?: chatState.value.nickname)
            // Gets the raw nick, so a null nick reaches the backend even though the chat call
            // above received the fallback.
            app.backendRepository.updateProfile(nick, avatar, color)
        }
    }
}
