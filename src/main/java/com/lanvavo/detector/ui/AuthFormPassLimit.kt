/*
 * Text-change callback that stores the typed password, cut to its first 64 characters.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class AuthFormPassLimit(
    private val passState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        passState.value = it.take(64)
    }
}
