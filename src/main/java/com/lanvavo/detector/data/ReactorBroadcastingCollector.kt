/*
 * Maps each Preferences snapshot to the ReactorBroadcasting flag, emitting false when the key is
 * absent, so downstream collectors never receive null.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ReactorBroadcastingCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.ReactorBroadcasting] ?: false)
    }
}
