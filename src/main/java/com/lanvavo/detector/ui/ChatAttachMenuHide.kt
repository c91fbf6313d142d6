/*
 * Resets the shared attach-menu flag to false as a no-argument callback.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ChatAttachMenuHide(
    val attachMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        attachMenu.value = false
    }
}
