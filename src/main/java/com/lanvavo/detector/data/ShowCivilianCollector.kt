/*
 * Emits the ShowCivilian flag from each Preferences snapshot downstream, defaulting to true when
 * the key is absent, unlike the false-defaulting flags.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class ShowCivilianCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.ShowCivilian] ?: true)
    }
}
