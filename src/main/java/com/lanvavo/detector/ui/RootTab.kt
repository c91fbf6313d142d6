/*
 * Defines the fixed root navigation tabs, each pairing a display title with a Material icon;
 * ordinal values and iteration over entries follow the declaration order below.
 */
package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

enum class RootTab(
    val title: String,
    val icon: ImageVector,
) {
    Alerts(title = "Тревоги", icon = Icons.Filled.Warning),
    Threats(title = "Карта", icon = Icons.Filled.Place),
    Chat(title = "Чат", icon = Icons.Filled.Email),
    /**
     * The auto-mirrored List icon flips horizontally in right-to-left layouts, unlike the other
     * icons here.
     */
    Enthusiast(title = "Борта", icon = Icons.AutoMirrored.Filled.List),
    More(title = "Ещё", icon = Icons.Filled.Menu),
}
