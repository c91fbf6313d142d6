package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable button content with the "copy ICAO" label.
 */
internal object AircraftDetailCopyIcaoText : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The label is fixed, so the body's output never depends on scope.
        Text("Копировать ICAO")
    }
}
