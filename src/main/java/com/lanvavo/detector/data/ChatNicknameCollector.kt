/*
 * Turns each Preferences snapshot into the stored chat nickname and emits it downstream,
 * substituting an empty string when no value is stored.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ChatNicknameCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        collector.emit(value[store.ChatNickname] ?: "")
}
