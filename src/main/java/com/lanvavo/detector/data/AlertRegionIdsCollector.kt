package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Without a stored set, falls back to the single region id; a blank id or "all" gives an empty set.
class AlertRegionIdsCollector(private val collector: FlowCollector<Set<String>>, private val store: UserPrefsStore) : FlowCollector<Preferences> { override suspend fun emit(value: Preferences) { collector.emit(value[store.AlertRegionIds] ?: value[store.AlertRegionId]?.let { if (it.isBlank() || it == "all") emptySet() else setOf(it) } ?: emptySet()) } }
