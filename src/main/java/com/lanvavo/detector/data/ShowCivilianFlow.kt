/*
 * Presents upstream Preferences as a Boolean flow by routing every collect call through a fresh
 * ShowCivilianCollector wrapped around the downstream collector.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class ShowCivilianFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ShowCivilianCollector(collector, store))
    }
}
