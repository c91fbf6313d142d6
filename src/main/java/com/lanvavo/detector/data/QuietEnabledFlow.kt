/*
 * Presents the quiet flag as a Boolean flow; each collect wraps the downstream collector in
 * QuietEnabledCollector, yielding one value per upstream snapshot.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QuietEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(QuietEnabledCollector(collector, store))
    }
}
