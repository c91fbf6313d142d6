/*
 * Turns a Preferences flow into a Boolean flow: each collect subscribes upstream with a new
 * OnboardingDoneCollector, and upstream errors or cancellation propagate untouched.
 */
package com.lanvavo.detector.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class OnboardingDoneFlow(
    private val upstream: Flow<Preferences>,
    private val store: UserPrefsStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(OnboardingDoneCollector(collector, store))
    }
}
