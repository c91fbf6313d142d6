package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TtsEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<T> {
    override suspend fun emit(prefs: T) {
        prefs as Preferences
        // TTS stays off until the key is written true.
        collector.emit(prefs[store.TtsEnabled] ?: false)
    }
}
