/*
 * Adapts a Preferences flow into a Flow<String> by passing each upstream emission through
 * AccountRoleCollector, so one role string follows every snapshot.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountRoleFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(AccountRoleCollector(collector, store))
    }
}
