/*
 * Text-change callback that stores the typed nickname, keeping at most 24 characters.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class AuthFormNickLimit(
    private val nickState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nickState.value = it.take(24)
    }
}
