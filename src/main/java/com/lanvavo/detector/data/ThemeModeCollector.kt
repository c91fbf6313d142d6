/*
 * Reads the theme mode string out of each Preferences snapshot and forwards it to the wrapped
 * String collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class ThemeModeCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key gives "system". Any other stored string passes through unchecked.
        collector.emit(value[store.ThemeMode] ?: "system")
    }
}
