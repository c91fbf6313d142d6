/*
 * Click callback that switches the shared mode flag to login (true).
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class AuthFormSetLoginTrue(
    private val loginState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginState.value = true
    }
}
