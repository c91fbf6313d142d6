/*
 * Adapts a Boolean callback into a preference write: each call launches a coroutine on the
 * lifecycle scope that stores the auto-center-crit value, so invoke returns immediately.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class AutoCenterCritToggle(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch { app.prefs.setAutoCenterCrit(enabled) }
    }
}
