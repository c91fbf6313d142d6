/*
 * Sets the shared attach-menu flag to true as a no-argument callback.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ChatAttachMenuShow(
    val attachMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        attachMenu.value = true
    }
}
