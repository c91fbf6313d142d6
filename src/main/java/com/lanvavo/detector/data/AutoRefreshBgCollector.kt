/*
 * Maps each Preferences snapshot to the stored auto-refresh flag and passes it downstream,
 * emitting false when the key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoRefreshBgCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        collector.emit(value[store.AutoRefreshBg] ?: false)
}
