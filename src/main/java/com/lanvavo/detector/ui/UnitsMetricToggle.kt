/*
 * Saves the metric-units on/off choice to the preferences when invoked as a Boolean callback.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class UnitsMetricToggle(
  private val scope: LifecycleCoroutineScope,
  private val app: DetectorApp
) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    // The write runs in a coroutine, so invoke returns before it finishes.
    scope.launch { app.prefs.setUnitsMetric(enabled) }
  }
}
