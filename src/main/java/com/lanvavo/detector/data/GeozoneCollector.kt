/*
 * Turns each Preferences snapshot from upstream into one Geozone and hands it to the downstream
 * collector, so every upstream emission yields exactly one Geozone.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GeozoneCollector(
    private val collector: FlowCollector<UserPrefsStore.Geozone>,
    private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        emitGeozone(value)
    }

    private suspend fun emitGeozone(preferences: Preferences) {
        // Missing keys fall back to: disabled, lat 55.7558, lon 37.6173, radius 200 km
        val geozone = UserPrefsStore.Geozone(
            preferences[store.GeoEnabled] ?: false,
            preferences[store.GeoLat] ?: 55.7558,
            preferences[store.GeoLon] ?: 37.6173,
            preferences[store.GeoRadiusKm] ?: 200.0
        )
        // Suspends until the downstream collector has handled this Geozone, so upstream waits
        // instead of buffering; arguments above are positional, in the order enabled, latitude,
        // longitude, radius.
        collector.emit(geozone)
    }
}
