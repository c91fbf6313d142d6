/*
 * Draws a filled star as a composable lambda, tinted one fixed colour when isFav is true and a
 * different fixed grey when false, so one icon shows both favourite states.
 */
package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class AircraftCardFavoriteIcon(private val isFav: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = "Избранное",
            tint = if (isFav) Color(0xFFFFC107) else Color(0xFF9E9E9E),
        )
    }
}
