/*
 * Saves the journal on/off choice and starts or stops the journal service to match it.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.service.JournalService
import kotlinx.coroutines.launch

class JournalToggle(
  private val scope: LifecycleCoroutineScope,
  private val app: DetectorApp
) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    scope.launch { app.prefs.setJournalEnabled(enabled) }
    // The service is started or stopped at once, without waiting for the launched preference
    // write, so either may finish first.
    if (enabled) {
      JournalService.start(app.applicationContext)
    } else {
      JournalService.stop(app.applicationContext)
    }
  }
}
