/*
 * Passes the given flag to prefs.setFavOnly inside a coroutine launched in the lifecycle scope,
 * which the caller never awaits.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class SetFavOnlyAction(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        scope.launch { app.prefs.setFavOnly(v) }
    }
}
