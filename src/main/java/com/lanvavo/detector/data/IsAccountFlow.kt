/*
 * Wraps a Preferences flow as a Flow<Boolean> and collects upstream through IsAccountCollector, so
 * each snapshot yields one flag and an absent key reads as false.
 */
package com.lanvavo.detector.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsAccountFlow(
    private val flow: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(IsAccountCollector(collector, store))
    }
}
