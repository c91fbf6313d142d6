/*
 * Saves the chosen speed unit string to the preferences when invoked as a callback.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class SpeedUnitChange(
  private val scope: LifecycleCoroutineScope,
  private val app: DetectorApp
) : (String) -> Unit {
  override fun invoke(unit: String) {
    // The string goes through unchecked, and the write runs in a coroutine after invoke returns.
    scope.launch { app.prefs.setSpeedUnit(unit) }
  }
}
