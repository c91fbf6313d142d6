package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

/**
 * Each call launches its own write; if the lifecycle is destroyed first, the write is cancelled.
 */
class NotifMilitaryToggle(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) { scope.launch { saveNotifMilitary(app, enabled) } }
}

/** Сохраняет флаг уведомлений о военных бортах. */
internal suspend fun saveNotifMilitary(app: DetectorApp, on: Boolean) = app.prefs.setNotifMilitary(on)
