/*
 * Emits the stored quiet end value for each snapshot, defaulting to 9 and clamping into 0..23, so
 * a stored 30 becomes 23 and -4 becomes 0.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class QuietEndCollector(
    private val collector: FlowCollector<Int>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        collector.emit((value[store.QuietEnd] ?: 9).coerceIn(0, 23))
}
