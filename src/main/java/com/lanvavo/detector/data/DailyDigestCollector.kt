/*
 * Reads the daily digest flag out of each Preferences snapshot and forwards it to the wrapped
 * Boolean collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class DailyDigestCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike the other Boolean options in this package, an absent key gives true.
        collector.emit(value[store.DailyDigest] ?: true)
    }
}
