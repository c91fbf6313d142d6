/*
 * Reads OnboardingDone from each Preferences snapshot and emits it downstream, treating a missing
 * key as false, one emission per incoming snapshot.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class OnboardingDoneCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: UserPrefsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.OnboardingDone] ?: false)
    }
}
