/*
 * Stores new input text only when it has at most 500 characters.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ChatInputChanged(
    val input: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A 501-character edit is dropped and the old value stays.
        if (it.length <= 500)
            input.value = it
    }
}
