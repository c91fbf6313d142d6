/*
 * Shows one of two pin emoji in the theme's titleMedium text style, chosen by isPinned, as a
 * composable lambda.
 */
package com.lanvavo.detector.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AircraftCardPinnedLabel(private val isPinned: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (isPinned) "📌" else "📍", style = MaterialTheme.typography.titleMedium)
    }
}
