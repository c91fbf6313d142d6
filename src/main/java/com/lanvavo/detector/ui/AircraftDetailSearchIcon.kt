package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable lambda that draws the search icon for the aircraft photo.
 */
internal object AircraftDetailSearchIcon : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // "Фото борта" is the content description for accessibility services, not visible
        // text.
        Icon(Icons.Filled.Search, "Фото борта")
    }
}
