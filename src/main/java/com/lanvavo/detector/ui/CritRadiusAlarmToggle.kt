/*
 * Boolean callback that forwards each value to app.prefs.setAlarmOnCritInRadius in a coroutine on
 * the given lifecycle scope.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class CritRadiusAlarmToggle(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) { scope.launch { app.prefs.setAlarmOnCritInRadius(it) } }
}
