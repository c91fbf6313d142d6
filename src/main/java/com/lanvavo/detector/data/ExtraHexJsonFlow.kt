/*
 * Exposes the stored ExtraHexJson value as a flow of nullable strings by collecting upstream
 * through a fresh ExtraHexJsonCollector on every collect call.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class ExtraHexJsonFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ExtraHexJsonCollector(collector, store))
    }
}
