/*
 * Provides the NotifForeground flag as a cold Boolean flow; each collect call reads upstream
 * through a freshly built NotifForegroundCollector.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotifForegroundFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NotifForegroundCollector(collector, store))
    }
}
