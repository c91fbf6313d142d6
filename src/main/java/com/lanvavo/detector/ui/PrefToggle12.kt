package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

/**
 * Each call launches its own write; if the lifecycle is destroyed first, the write is cancelled.
 */
class PrefToggle12(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) { scope.launch { applyFlag12(app, it) } }
}

/** Флаг уведомлений о военных бортах — единственный из уведомлений без своего переключателя. */
internal suspend fun applyFlag12(app: DetectorApp, on: Boolean) = app.prefs.setNotifMilitary(on)
