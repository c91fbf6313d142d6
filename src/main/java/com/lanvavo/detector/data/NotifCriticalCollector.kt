/*
 * Maps each Preferences snapshot to the NotifCritical flag and emits one Boolean downstream per
 * snapshot.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotifCriticalCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        emitCritical(value)
    }

    private suspend fun emitCritical(preferences: Preferences) {
        // A missing key reads as true, so the flag stays on until false is stored.
        collector.emit(preferences[store.NotifCritical] ?: true)
    }
}
