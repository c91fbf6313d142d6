/*
 * Turns each Preferences snapshot into the FavOnly flag and passes it on, reading a missing key as
 * false.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class FavOnlyCollector(
	private val collector: FlowCollector<Boolean>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences): Unit = collector.emit(value[store.FavOnly] ?: false)
}
