/*
 * Clears the onboarding-done preference from a no-argument callback; the write runs in a
 * lifecycle-scoped coroutine, so invoke returns at once.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class OnboardingReset(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
) : () -> Unit {
    override fun invoke() {
        scope.launch { app.prefs.setOnboardingDone(false) }
    }
}
