package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored city; missing values fall back to an empty name,
 * zero coordinates and a 50 km radius.
 */
class MyCityCollector(
  private val collector: FlowCollector<UserPrefsStore.MyCity>,
  private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Each field defaults independently, so a stored name with no coordinates yields that name
        // at 0.0, 0.0, radius 50.0.
        collector.emit(
          UserPrefsStore.MyCity(
            value[store.MyCityName]     ?: "",
            value[store.MyCityLat]      ?: 0.0,
            value[store.MyCityLon]      ?: 0.0,
            value[store.MyCityRadiusKm] ?: 50.0
          ) )
    }
}
