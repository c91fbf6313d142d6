/*
 * Exposes PrivacyAccepted as a Boolean flow over an upstream Preferences flow.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrivacyAcceptedFlow(
	private val upstream: Flow<Preferences>,
	private val store: UserPrefsStore
) : Flow<Boolean> {
	/**
	 * Each collect wraps the caller in a new PrivacyAcceptedCollector, and an unset key reaches
	 * collectors as false.
	 */
	override suspend fun collect(collector: FlowCollector<Boolean>): Unit =
		upstream.collect(PrivacyAcceptedCollector(collector, store))
}
