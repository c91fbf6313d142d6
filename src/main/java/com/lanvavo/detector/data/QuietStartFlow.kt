/*
 * Presents the quiet start value as an Int flow; each collect feeds upstream snapshots through
 * QuietStartCollector, so collectors only ever see values in 0..23.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QuietStartFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(QuietStartCollector(collector, store))
    }
}
