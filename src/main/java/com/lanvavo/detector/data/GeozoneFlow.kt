/*
 * Wraps a Preferences flow as a cold Geozone flow: each collect call subscribes to upstream
 * through a fresh GeozoneCollector, so nothing is read until someone collects.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GeozoneFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore
) : Flow<UserPrefsStore.Geozone> {

    override suspend fun collect(collector: FlowCollector<UserPrefsStore.Geozone>) {
        upstream.collect(GeozoneCollector(collector, store))
    }
}
