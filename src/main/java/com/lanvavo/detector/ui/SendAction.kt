/*
 * Submits the input text through the callback, then empties the field; clearing only after the
 * call lets onSend receive the text.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

class SendAction(
    private val onSend: (String) -> Unit,
    private val input: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSend(input.value)
        input.value = ""
    }
}
