/*
 * Turns a Preferences flow into the journal enabled flag by routing each collection through
 * JournalEnabledCollector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Опция: включить журнал событий.
 * По умолчанию: false.
 */
internal class JournalEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    /**
     * Emits one Boolean per upstream snapshot, repeated equal values included, and returns once
     * upstream completes.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(JournalEnabledCollector(collector, store))
}
