package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ChatInputChanged(
    val input: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String): Unit {
        // Longer edits are dropped whole, not cut to 500 characters; the field keeps its old text.
        if (it.length <= 500)
            input.value = it
    }
}
