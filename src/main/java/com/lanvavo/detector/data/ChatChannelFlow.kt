/*
 * Turns a preferences flow into a flow of channel strings: each collect call wraps the caller's
 * collector in a new ChatChannelCollector and collects upstream through it.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatChannelFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ChatChannelCollector(collector, store))
    }
}
