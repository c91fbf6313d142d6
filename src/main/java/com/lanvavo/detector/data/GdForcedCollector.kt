package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the stored GD-forced flag, or `false` if it is not present.
 */
class GdForcedCollector(
  private val collector: FlowCollector<Boolean>,
  private val store: UserPrefsStore
  ) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
      // Every snapshot is re-emitted, so a change to another key repeats the same flag.
      collector.emit( value[store.GdForced] ?: false )
    }
}
