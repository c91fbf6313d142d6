/*
 * Confirms a nickname edit by handing the nick state's current value to the callback, then closing
 * the dialog.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

class ConfirmNickAction(
    private val onChangeNick: (String) -> Unit,
    private val nick: MutableState<String>,
    private val nickDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onChangeNick(nick.value)
        nickDialog.value = false
    }
}
