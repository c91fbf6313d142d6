/*
 * Emits the SpeedUnit string from each Preferences snapshot downstream, substituting "kmh" when no
 * unit has been stored under that key.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class SpeedUnitCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.SpeedUnit] ?: "kmh")
    }
}
