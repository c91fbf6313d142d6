/*
 * Turns a preferences flow into a flow of lowercased favorite sets: each collect call wraps the
 * caller's collector in a FavoritesLowercaseCollector.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoritesLowercaseFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(FavoritesLowercaseCollector(collector, store))
    }
}
