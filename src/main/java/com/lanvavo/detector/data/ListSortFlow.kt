/*
 * Exposes ListSort as a String flow over an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListSortFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<String> {
	/**
	 * Each collect wraps the caller in a new ListSortCollector, so every upstream emission yields
	 * one string, repeats included.
	 */
	override suspend fun collect(collector: FlowCollector<String>): Unit = upstream.collect(ListSortCollector(collector, store))
}
