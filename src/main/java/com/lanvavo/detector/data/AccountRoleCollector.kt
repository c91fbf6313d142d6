/*
 * Turns each Preferences snapshot into the string stored under the store's AccountRole key,
 * emitting "user" when that key is absent.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccountRoleCollector(
    private val collector: FlowCollector<String>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.AccountRole] ?: "user")
    }
}
