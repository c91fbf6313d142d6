package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored drone-city alarm flag, or `true` if it is not present.
 */
class AlarmOnDroneCityCollector(
   private val collector: FlowCollector<Boolean>,
   private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
           // Unlike AlarmOnCritInRadius, a missing key means enabled; only a stored false disables
           // it.
           collector.emit( value[store.AlarmOnDroneCity] ?: true )
    }
}
