/*
 * Maps each Preferences snapshot to the PrivacyAccepted flag, treating a missing key as false.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PrivacyAcceptedCollector(
	private val collector: FlowCollector<Boolean>,
	private val store: UserPrefsStore
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences): Unit = collector.emit(value[store.PrivacyAccepted] ?: false)
}
