/*
 * Stores the vibrate-crit preference from a Boolean callback; each call launches its own coroutine
 * on the lifecycle scope for the write.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class VibrateCritToggle(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch { app.prefs.setVibrateCrit(enabled) }
    }
}
