/*
 * Exposes the auto-refresh flag as a Flow<Boolean>: each collect starts a fresh upstream
 * collection and routes every snapshot through AutoRefreshBgCollector.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoRefreshBgFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoRefreshBgCollector(collector, store))
    }
}
