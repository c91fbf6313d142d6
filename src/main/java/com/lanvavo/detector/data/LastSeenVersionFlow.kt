/*
 * Exposes LastSeenVersion as an Int flow built on an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSeenVersionFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<Int> {
	/**
	 * Each collect wraps the caller in a new LastSeenVersionCollector and runs for as long as
	 * upstream keeps emitting.
	 */
	override suspend fun collect(collector: FlowCollector<Int>): Unit =
		upstream.collect(LastSeenVersionCollector(collector, store))
}
