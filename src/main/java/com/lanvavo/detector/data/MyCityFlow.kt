/*
 * Builds a UserPrefsStore.MyCity from every upstream Preferences snapshot via MyCityCollector;
 * each field falls back on its own, so a partly saved city still emits.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MyCityFlow(
  private val upstream: Flow<Preferences>,
  private val store: UserPrefsStore
) : Flow<UserPrefsStore.MyCity> {


    override suspend fun collect(collector: FlowCollector<UserPrefsStore.MyCity>) {
        upstream.collect( MyCityCollector( collector,store ) )
    }
}
