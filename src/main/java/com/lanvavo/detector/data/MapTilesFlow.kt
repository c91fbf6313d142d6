/*
 * Exposes MapTiles as a String flow over an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapTilesFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<String> {
	/**
	 * Each collect wraps the caller in a new MapTilesCollector, so every upstream emission yields
	 * one string, repeats included.
	 */
	override suspend fun collect(collector: FlowCollector<String>): Unit = upstream.collect(MapTilesCollector(collector, store))
}
