package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ChatChannelCollector<T>(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<T> {
    override suspend fun emit(prefs: T) {
        prefs as Preferences
        // An absent channel reads as "general", so subscribers never receive null.
        collector.emit(prefs[store.ChatChannel] ?: "general")
    }
}
