/*
 * Closes the nickname dialog by clearing its shared flag, without calling any nick-change
 * callback.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

class DismissNickDialogAction(
    private val nickDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nickDialog.value = false
    }
}
