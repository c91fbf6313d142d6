package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored critical-in-radius alarm flag, or `false` if it is not present.
 */
class AlarmOnCritInRadiusCollector(
  private val collector: FlowCollector<Boolean>,
  private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
                 // Missing key reads as false, so this alarm stays off until a true is stored.
                 collector.emit(  value[store.AlarmOnCritInRadius] ?: false )
    }
}
