/*
 * Turns the reporter application submit into a no-argument click handler. invoke marks the screen
 * busy and clears the last message on the calling thread. A coroutine in scope then sends the
 * trimmed note through backendRepository.applyReporter, writes one outcome message and clears
 * busy.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Отправляет заявку через `app.backendRepository.applyReporter(note.value.trim())`
 * под `scope`: на время запроса выставляет `busy`, сбрасывает `msg` перед
 * запуском и пишет в него сообщение об успехе или ошибке.
 */
internal class SubmitReporterApplication(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>,
    private val app: DetectorApp,
    private val note: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set synchronously before launching, so the busy state and cleared message show before
        // the request starts.
        busy.value = true
        msg.value = null
        scope.launch {
            // The note is read and trimmed when the coroutine runs, not at the click.
            val result = app.backendRepository.applyReporter(note.value.trim())
            if (result.isSuccess) msg.value = "Заявка отправлена. Ожидайте подтверждения."
            // A Result holds either a value or an exception, so exactly one message is written.
            if (result.exceptionOrNull() != null) msg.value = "Не удалось отправить заявку."
            // Cleared after the message writes, so the outcome text is already set when busy turns
            // false.
            busy.value = false
        }
    }
}
