/*
 * Turns a Preferences flow into the theme mode string by routing each collection through
 * ThemeModeCollector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Тема интерфейса. По умолчанию: "system".
 */
internal class ThemeModeFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    /**
     * Emits one String per upstream snapshot, repeats included, and returns once upstream
     * completes.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(ThemeModeCollector(collector, store))
}
