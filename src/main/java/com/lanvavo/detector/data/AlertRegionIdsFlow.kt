/*
 * Presents a Preferences flow as a flow of region id sets; each collect runs upstream through an
 * AlertRegionIdsCollector, which emits one set per snapshot received.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlertRegionIdsFlow(private val flow: Flow<Preferences>, private val store: UserPrefsStore) : Flow<Set<String>> { override suspend fun collect(collector: FlowCollector<Set<String>>) { flow.collect(AlertRegionIdsCollector(collector, store)) } }
