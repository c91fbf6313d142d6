/*
 * Converts the Double stored under LastSeenAlertTs to a Long, dropping any fraction (12.9 becomes
 * 12), and sends 0 when unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastSeenAlertTsCollector(private val collector: FlowCollector<Long>, private val store: UserPrefsStore) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences) { collector.emit((value[store.LastSeenAlertTs] ?: 0.0).toLong()) } }
