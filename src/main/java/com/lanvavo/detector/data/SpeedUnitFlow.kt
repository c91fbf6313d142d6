/*
 * Exposes the stored speed unit as a non-null string flow, collecting upstream through a new
 * SpeedUnitCollector each time it is collected.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class SpeedUnitFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SpeedUnitCollector(collector, store))
    }
}
