/*
 * Presents a Preferences flow as a flow of region id strings: each collect subscribes upstream
 * through an AlertRegionIdCollector, which emits one id per snapshot.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlertRegionIdFlow(private val flow: Flow<Preferences>, private val store: UserPrefsStore) : Flow<String> { override suspend fun collect(collector: FlowCollector<String>) { flow.collect(AlertRegionIdCollector(collector, store)) } }
