/*
 * Adapts a Preferences flow into a Flow<Long> by routing every upstream emission through
 * AccountIdCollector, and nothing is read until collect runs.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountIdFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(AccountIdCollector(collector, store))
    }
}
