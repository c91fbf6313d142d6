package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ChatColorCollector<T>(
    private val collector: FlowCollector<String?>,
    private val store: UserPrefsStore,
) : FlowCollector<T> {
    override suspend fun emit(prefs: T) {
        // T is unchecked; this cast throws unless upstream emits Preferences.
        prefs as Preferences
        collector.emit(prefs[store.ChatColor])
    }
}
