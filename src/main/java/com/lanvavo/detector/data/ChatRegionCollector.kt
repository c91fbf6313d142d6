/*
 * Passes on the stored ChatRegion value from each preferences snapshot, emitting null rather than
 * a default when the key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ChatRegionCollector(
    private val collector: FlowCollector<String?>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        collector.emit(prefs[store.ChatRegion])
    }
}
