/*
 * Turns a Preferences flow into the auto chat post flag by routing each collection through
 * AutoChatPostCollector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Опция: автоматическая публикация в чат.
 * По умолчанию: false.
 */
internal class AutoChatPostFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    /**
     * Emits one Boolean per upstream snapshot, repeated equal values included, and returns once
     * upstream completes.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(AutoChatPostCollector(collector, store))
}
