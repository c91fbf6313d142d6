/*
 * Turns each Preferences snapshot into the value stored under the store's AccountId key, emitting
 * 0L when that key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccountIdCollector(
    private val collector: FlowCollector<Long>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.AccountId] ?: 0L)
    }
}
