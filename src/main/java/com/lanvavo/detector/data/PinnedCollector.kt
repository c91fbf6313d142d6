/*
 * Emits the Pinned set from each Preferences snapshot with entries lowercased, or an empty set if
 * unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PinnedCollector(
	private val collector: FlowCollector<Set<String>>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	/**
	 * Lowercasing merges case variants, so {"AB","ab"} becomes {"ab"}.
	 */
	override suspend fun emit(value: Preferences): Unit = collector.emit((value[store.Pinned] ?: emptySet<String>()).map { it.lowercase() }.toSet())
}
