/*
 * Reads the AlertsMuted flag from each Preferences snapshot and forwards it downstream, sending
 * false, meaning not muted, when the key is unset.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AlertsMutedCollector(private val collector: FlowCollector<Boolean>, private val store: UserPrefsStore) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences) { collector.emit(value[store.AlertsMuted] ?: false) } }
