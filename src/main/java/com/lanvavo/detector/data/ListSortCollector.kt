/*
 * Maps each Preferences snapshot to the ListSort string, falling back to "time" when the key is
 * unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ListSortCollector(
	private val collector: FlowCollector<String>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences): Unit = collector.emit(value[store.ListSort] ?: "time")
}
