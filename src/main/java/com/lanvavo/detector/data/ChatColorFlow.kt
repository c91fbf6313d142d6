/*
 * Turns a preferences flow into a flow of optional color strings by collecting upstream through a
 * new ChatColorCollector on every collect call.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatColorFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ChatColorCollector(collector, store))
    }
}
