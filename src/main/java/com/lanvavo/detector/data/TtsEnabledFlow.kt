/*
 * Turns a preferences flow into a Boolean flow: each collect call wraps the caller's collector in
 * a new TtsEnabledCollector and collects upstream through it.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TtsEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TtsEnabledCollector(collector, store))
    }
}
