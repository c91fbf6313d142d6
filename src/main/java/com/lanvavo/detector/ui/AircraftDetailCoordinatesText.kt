/*
 * Singleton implementing a RowScope-taking composable function type, so it can fill a content slot
 * with a fixed text label.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable button content with the "coordinates" label.
 */
internal object AircraftDetailCoordinatesText : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text("Координаты")
    }
}
