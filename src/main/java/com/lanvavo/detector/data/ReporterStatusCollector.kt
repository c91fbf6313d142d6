/*
 * Maps each Preferences snapshot to the string under the store's ReporterStatus key, emitting
 * "none" when that key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ReporterStatusCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.ReporterStatus] ?: "none")
    }
}
