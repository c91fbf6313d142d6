/*
 * Singleton implementing the composable function type, so it can be passed directly as an icon
 * slot that draws a back arrow.
 */
package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable lambda that draws the back arrow icon.
 */
internal object AircraftDetailBackIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
    }
}
