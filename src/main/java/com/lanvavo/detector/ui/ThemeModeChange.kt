/*
 * Saves the chosen theme mode string to the preferences when invoked as a callback.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class ThemeModeChange(
  private val scope: LifecycleCoroutineScope,
  private val app: DetectorApp
) : (String) -> Unit {
  override fun invoke(mode: String) {
    // The mode goes through unchecked, and the write runs in a coroutine after invoke returns.
    scope.launch { app.prefs.setThemeMode(mode) }
  }
}
