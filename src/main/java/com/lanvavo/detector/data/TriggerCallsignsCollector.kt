package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored trigger callsigns, or an empty string if they are not present.
 */
class TriggerCallsignsCollector(
  private val collector: FlowCollector<String>,
  private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
            // A missing key and a stored empty string both emit "", indistinguishable downstream.
            collector.emit( value[store.TriggerCallsigns] ?: "" )
    }
}
