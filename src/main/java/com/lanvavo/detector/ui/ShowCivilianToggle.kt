/*
 * Stores the show-civilian preference from a Boolean callback, launching the write on the
 * lifecycle scope so the caller never suspends.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class ShowCivilianToggle(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch { app.prefs.setShowCivilian(enabled) }
    }
}
