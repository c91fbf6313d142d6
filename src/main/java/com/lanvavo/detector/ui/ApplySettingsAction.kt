/*
 * Wraps the settings upload as a plain function object that UI code can pass as a handler; invoke
 * returns at once while the coroutine runs.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Запускает `app.backendRepository.syncUp()` под `scope` и пишет
 * результат (успех или ошибка) в `msg`.
 */
internal class ApplySettingsAction(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val msg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val result = app.backendRepository.syncUp()
            if (result.isSuccess) msg.value = "Настройки сохранены в аккаунт"
            // A Result is either success or failure, so exactly one of the two messages is
            // written.
            if (result.exceptionOrNull() != null) msg.value = "Не удалось сохранить настройки"
        }
    }
}
