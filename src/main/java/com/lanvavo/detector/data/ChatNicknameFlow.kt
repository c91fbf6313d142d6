/*
 * Presents the nickname as a Flow<String>; every collect call starts a new upstream collection
 * wrapped in ChatNicknameCollector, so no value is cached between collectors.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatNicknameFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ChatNicknameCollector(collector, store))
    }
}
