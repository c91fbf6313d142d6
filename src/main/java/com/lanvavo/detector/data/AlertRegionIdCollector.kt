/*
 * Turns each DataStore Preferences snapshot into the stored alert region id and passes it on,
 * sending "all" when no id is stored.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AlertRegionIdCollector(private val collector: FlowCollector<String>, private val store: UserPrefsStore) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences) { collector.emit(value[store.AlertRegionId] ?: "all") } }
