package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ChatRegionCollector<T>(
    private val collector: FlowCollector<String?>,
    private val store: UserPrefsStore,
) : FlowCollector<T> {
    override suspend fun emit(prefs: T) {
        prefs as Preferences
        // Null means no region is stored; SetChatProfileEdit removes it when given null.
        collector.emit(prefs[store.ChatRegion])
    }
}
