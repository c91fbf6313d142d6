/*
 * Exposes the FavOnly flag as a Boolean flow derived from an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavOnlyFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<Boolean> {
	/**
	 * Each collect wraps the caller in a fresh FavOnlyCollector, and every upstream emission is
	 * forwarded, even if the flag is unchanged.
	 */
	override suspend fun collect(collector: FlowCollector<Boolean>): Unit = upstream.collect(FavOnlyCollector(collector, store))
}
