/*
 * Maps each Preferences snapshot to the LastSeenVersion value, emitting 0 when the key is absent
 * from the snapshot.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LastSeenVersionCollector(
	private val collector: FlowCollector<Int>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences): Unit = collector.emit(value[store.LastSeenVersion] ?: 0)
}
