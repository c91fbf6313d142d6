/*
 * Boolean callback that records the choice through app.prefs.setNotifForeground and starts or
 * stops AlertsForegroundService with the application context.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.service.AlertsForegroundService
import kotlinx.coroutines.launch

class NotifForegroundToggle(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
) : (Boolean) -> Unit {

    /**
     * The prefs call only gets launched here, but start or stop runs at once, so the service may
     * switch before that write finishes.
     */
    override fun invoke(enabled: Boolean) {
        // Сохраняем выбор пользователя
        scope.launch { app.prefs.setNotifForeground(enabled) }

        // Включили — стартуем сервис, выключили — останавливаем
        if (enabled) AlertsForegroundService.start(app.applicationContext)
        else AlertsForegroundService.stop(app.applicationContext)
    }
}
