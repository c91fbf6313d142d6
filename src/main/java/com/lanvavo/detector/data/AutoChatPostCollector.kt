/*
 * Reads the auto chat post flag out of each Preferences snapshot and forwards it to the wrapped
 * Boolean collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AutoChatPostCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key gives false.
        collector.emit(value[store.AutoChatPost] ?: false)
    }
}
