/*
 * Exposes Pinned as a flow of lowercased string sets over an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PinnedFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<Set<String>> {
	/**
	 * Each collect wraps the caller in a new PinnedCollector, so each upstream emission yields one
	 * set.
	 */
	override suspend fun collect(collector: FlowCollector<Set<String>>): Unit =
		upstream.collect(PinnedCollector(collector, store))
}
