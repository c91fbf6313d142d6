/*
 * Reads the AlertTtsRegion flag from each Preferences snapshot and forwards it downstream, sending
 * true when the key has never been written.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AlertTtsRegionCollector(private val collector: FlowCollector<Boolean>, private val store: UserPrefsStore) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences) { collector.emit(value[store.AlertTtsRegion] ?: true) } }
