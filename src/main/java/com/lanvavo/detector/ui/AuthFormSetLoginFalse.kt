/*
 * Click callback that switches the shared mode flag to registration (false).
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class AuthFormSetLoginFalse(
    private val loginState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginState.value = false
    }
}
