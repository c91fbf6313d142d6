/*
 * Turns a Preferences flow into a Boolean flow for VibrateCrit, creating one VibrateCritCollector
 * per collect call around the downstream collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class VibrateCritFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VibrateCritCollector(collector, store))
    }
}
