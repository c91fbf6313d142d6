package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ExportMessageCallback(
    private val message: MutableState<String?>,
) : (String?) -> Unit {
    /**
     * Wraps the state as a plain callback for code that takes a (String?) -> Unit.
     */
    override fun invoke(m: String?) {
        message.value = m
    }
}
