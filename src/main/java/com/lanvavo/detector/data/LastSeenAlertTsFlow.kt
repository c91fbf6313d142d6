/*
 * Presents a Preferences flow as a Long flow of the last seen timestamp, collecting upstream
 * through a LastSeenAlertTsCollector on each collect.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSeenAlertTsFlow(private val flow: Flow<Preferences>, private val store: UserPrefsStore) : Flow<Long> { override suspend fun collect(collector: FlowCollector<Long>) { flow.collect(LastSeenAlertTsCollector(collector, store)) } }
