/*
 * Turns each upstream Preferences snapshot into the drone-city alarm flag via
 * AlarmOnDroneCityCollector, emitting true when the key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlarmOnDroneCityFlow(
  private val upstream: Flow<Preferences>,
  private val store: UserPrefsStore
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect( AlarmOnDroneCityCollector( collector,store ) )
    }
}
