/*
 * Reads the quiet flag from each Preferences snapshot and emits it, defaulting to true when unset,
 * unlike the auto-refresh flag, which defaults to false.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class QuietEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = collector.emit(value[store.QuietEnabled] ?: true)
}
