/*
 * Presents a Preferences flow as a Flow<String> by collecting upstream through
 * ReporterStatusCollector, and a new collector wraps the downstream one on every collect call.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReporterStatusFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(ReporterStatusCollector(collector, store))
    }
}
