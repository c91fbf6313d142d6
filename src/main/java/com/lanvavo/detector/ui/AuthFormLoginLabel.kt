/*
 * Renders the login tab label and bolds it while the shared login flag is true, mirroring the
 * register label, which is bold only when that flag is false.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class AuthFormLoginLabel(
    private val loginState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = "Вход",
            fontWeight = if (loginState.value) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
