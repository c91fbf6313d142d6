/*
 * Maps each Preferences snapshot to the AutoCenterCrit flag and emits it downstream, using false
 * whenever that key is absent.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AutoCenterCritCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.AutoCenterCrit] ?: false)
    }
}
