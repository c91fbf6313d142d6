/*
 * Maps every upstream Preferences snapshot to the GD-forced flag through GdForcedCollector,
 * emitting false when the key is unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GdForcedFlow(
 private val upstream: Flow<Preferences>,
 private val store: UserPrefsStore
) : Flow<Boolean> {


    override suspend fun collect(collector: FlowCollector<Boolean>) {
      upstream.collect( GdForcedCollector( collector,store ) )
    }
}
