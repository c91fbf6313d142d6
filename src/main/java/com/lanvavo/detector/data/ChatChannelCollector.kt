/*
 * Reads the ChatChannel value from each preferences snapshot and passes it on, using "general"
 * when the key has never been set.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ChatChannelCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        collector.emit(prefs[store.ChatChannel] ?: "general")
    }
}
