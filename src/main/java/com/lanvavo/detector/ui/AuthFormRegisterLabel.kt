/*
 * Renders the registration tab label and bolds it while the shared login flag is false, so exactly
 * one of the two tab labels appears bold at a time.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class AuthFormRegisterLabel(
    private val loginState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = "Регистрация",
            fontWeight = if (!loginState.value) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
