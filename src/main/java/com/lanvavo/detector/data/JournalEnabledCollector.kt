/*
 * Reads the journal enabled flag out of each Preferences snapshot and forwards it to the wrapped
 * Boolean collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class JournalEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key gives false.
        collector.emit(value[store.JournalEnabled] ?: false)
    }
}
