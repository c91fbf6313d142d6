/*
 * Passes the chosen string to prefs.setListSort inside a coroutine launched in the lifecycle
 * scope, which the caller never awaits.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class SetListSortAction(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp,
) : (String) -> Unit {
    override fun invoke(v: String) {
        scope.launch { app.prefs.setListSort(v) }
    }
}
