/*
 * Maps each Preferences snapshot to the MapTiles string, falling back to "mapnik" when the key is
 * unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class MapTilesCollector(
	private val collector: FlowCollector<String>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences): Unit = collector.emit(value[store.MapTiles] ?: "mapnik")
}
