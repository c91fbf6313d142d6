/*
 * Exposes the stored trigger callsigns as a Flow<String>; each upstream snapshot passes through
 * TriggerCallsignsCollector, which emits an empty string when unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TriggerCallsignsFlow(
 private val upstream: Flow<Preferences>,
 private val store: UserPrefsStore
) : Flow<String> {


    override suspend fun collect(collector: FlowCollector<String>) {
         upstream.collect( TriggerCallsignsCollector( collector,store ))
    }
}
