/*
 * Wraps content in MaterialTheme with a light or dark colour scheme chosen from a mode string.
 * Only primary, secondary and error are set, and the other colours come from Material's light or
 * dark defaults.
 */
package com.lanvavo.detector.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF1B5E20),
    secondary = Color(0xFF00838F),
    error = Color(0xFFC62828),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF81C784),
    secondary = Color(0xFF00F0FF),
    error = Color(0xFFFF8A80),
)

/** Material 3 тема приложения: "light", "dark" или "system" (как в системе). */
@Composable
fun LanvavoTheme(themeModeValue: String, content: @Composable () -> Unit) {
    // Any value other than "dark" or "light", including an empty or unknown string, follows the
    // system setting.
    val dark = when (themeModeValue) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
