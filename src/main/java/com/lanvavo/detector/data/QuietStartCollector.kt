/*
 * Emits the stored quiet start value for each snapshot, defaulting to 20 and clamping into 0..23;
 * for example, a stored 25 becomes 23.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class QuietStartCollector(
    private val collector: FlowCollector<Int>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        collector.emit((value[store.QuietStart] ?: 20).coerceIn(0, 23))
}
