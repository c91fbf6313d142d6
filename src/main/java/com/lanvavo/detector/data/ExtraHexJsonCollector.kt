/*
 * Forwards the ExtraHexJson string from every Preferences snapshot downstream, passing null along
 * unchanged when that key has not been stored.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class ExtraHexJsonCollector(
    private val collector: FlowCollector<String?>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.ExtraHexJson])
    }
}
