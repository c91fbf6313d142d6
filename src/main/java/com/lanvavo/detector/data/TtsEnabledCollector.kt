/*
 * Passes on the TtsEnabled flag from each preferences snapshot, reading an unset key as false so
 * collectors always get a Boolean.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TtsEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        collector.emit(prefs[store.TtsEnabled] ?: false)
    }
}
