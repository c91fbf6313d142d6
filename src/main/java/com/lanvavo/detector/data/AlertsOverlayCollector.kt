/*
 * Maps each Preferences snapshot to the ShowAlertsOverlay flag and emits true when the key is
 * absent, unlike the false default of the other Boolean collectors here.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AlertsOverlayCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.ShowAlertsOverlay] ?: true)
    }
}
