/*
 * Presents a Preferences flow as a Flow<Boolean> by handing each upstream emission to
 * ReactorBroadcastingCollector, and it collects the upstream flow again on every call to collect.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReactorBroadcastingFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ReactorBroadcastingCollector(collector, store))
    }
}
