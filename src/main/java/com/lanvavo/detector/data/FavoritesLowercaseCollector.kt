/*
 * Emits each snapshot's favorites lowercased as a set, so an absent key gives an empty set and
 * "Abc" and "abc" become one entry.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class FavoritesLowercaseCollector(
    private val collector: FlowCollector<Set<String>>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        val lower = prefs[store.Favorites].orEmpty().map { it.lowercase() }.toSet()
        collector.emit(lower)
    }
}
