/*
 * Presents a Preferences flow as a Boolean flow; every collect call subscribes upstream with a
 * fresh AlertTtsRegionCollector, and nothing is read before collect runs.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlertTtsRegionFlow(private val flow: Flow<Preferences>, private val store: UserPrefsStore) : Flow<Boolean> { override suspend fun collect(collector: FlowCollector<Boolean>) { flow.collect(AlertTtsRegionCollector(collector, store)) } }
