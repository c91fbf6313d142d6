/*
 * Presents a Preferences flow as a Boolean flow, wrapping the downstream collector in an
 * AutoCenterCritCollector per collect call, so each upstream snapshot yields one emission.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AutoCenterCritFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoCenterCritCollector(collector, store))
    }
}
