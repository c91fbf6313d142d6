package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored region id, or `"baltic"` if it is not present.
 */
class RegionIdCollector(
  private val collector: FlowCollector<String>,
  private val store: UserPrefsStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Missing key reads as "baltic"; a stored value is emitted as-is, without validation.
        collector.emit(  value[store.RegionId] ?: "baltic" )
    }
}
