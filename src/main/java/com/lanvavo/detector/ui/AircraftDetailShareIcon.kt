/*
 * Singleton composable function object that can be passed directly as an icon slot drawing the
 * filled share icon.
 */
package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable lambda that draws the share icon.
 */
internal object AircraftDetailShareIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The second argument is the accessibility content description.
        Icon(Icons.Filled.Share, "Поделиться")
    }
}
