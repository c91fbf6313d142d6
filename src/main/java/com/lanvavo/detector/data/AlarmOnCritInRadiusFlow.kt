/*
 * Turns each upstream Preferences snapshot into the critical-in-radius alarm flag by wrapping the
 * downstream collector in AlarmOnCritInRadiusCollector.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlarmOnCritInRadiusFlow(
  private val upstream: Flow<Preferences>,
  private val store: UserPrefsStore
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
           // Every snapshot emits, even if unchanged.
           upstream.collect( AlarmOnCritInRadiusCollector( collector,store ) )
    }
}
