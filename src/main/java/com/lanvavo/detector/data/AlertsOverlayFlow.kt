/*
 * Exposes a Preferences flow as a Flow<Boolean> of the ShowAlertsOverlay flag, and each upstream
 * emission is mapped by AlertsOverlayCollector, which applies the true default.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlertsOverlayFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(AlertsOverlayCollector(collector, store))
    }
}
