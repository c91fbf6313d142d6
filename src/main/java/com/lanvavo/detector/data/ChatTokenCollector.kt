/*
 * Emits the stored chat token for every Preferences snapshot; there is no default, so an absent
 * key reaches the downstream collector as null.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ChatTokenCollector(
    private val collector: FlowCollector<String?>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        collector.emit(value[store.ChatToken])
}
