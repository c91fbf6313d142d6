/*
 * Reads VibrateCrit from each Preferences snapshot and emits it downstream, defaulting to true
 * when absent, so vibration stays on until explicitly disabled.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class VibrateCritCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.VibrateCrit] ?: true)
    }
}
