/*
 * String callback that hands the text unchanged to app.prefs.setTriggerCallsigns in a coroutine on
 * the lifecycle scope.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class TriggerCallsignsUpdate(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (String) -> Unit {
  override fun invoke(s: String) { scope.launch { app.prefs.setTriggerCallsigns(s) } }
}
