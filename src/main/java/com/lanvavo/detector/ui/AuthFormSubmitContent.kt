/*
 * Draws the submit button's content: the label follows the login flag, and while busy an 18dp
 * spinner with an 8dp gap comes before it.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AuthFormSubmitContent(
    private val busyState: MutableState<Boolean>,
    private val loginState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The submit action sets busy before its request and clears it once the result arrives.
        if (busyState.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(Modifier.size(8.dp))
        }
        Text(if (loginState.value) "Войти" else "Зарегистрироваться")
    }
}
