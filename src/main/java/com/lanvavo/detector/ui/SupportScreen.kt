/*
 * Renders a support form where the user writes a message and an optional contact, then sends both
 * with a device description to the backend through the app's repository. Four remembered state
 * values drive the form: the two inputs, a busy flag that locks the button during a send, and a
 * result message shown under the button.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

@Composable fun SupportScreen() {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Null hides the result line; each press clears it so an old outcome never stays next to a new
    // send.
    var msg by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
        Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
            DetectorTopBar("Поддержка", subtitle = "Напишите нам — ответим в ближайшее время")
        }
        Column(Modifier.padding(16.dp)) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                Column(Modifier.padding(16.dp)) {
                    // Input beyond 2000 characters is cut off, so pasted long text is silently
                    // shortened; the contact field below does the same at 120.
                    OutlinedTextField(value = text, onValueChange = { text = it.take(2000) },
                        label = { Text("Сообщение (баг, идея, отзыв)") }, modifier = Modifier.fillMaxWidth(),
                        maxLines = 10, minLines = 4)
                    Spacer(Modifier.size(8.dp))
                    OutlinedTextField(value = contact, onValueChange = { contact = it.take(120) },
                        label = { Text("Как с вами связаться (ник / почта / телеграм)") },
                        placeholder = { Text("необязательно") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.size(12.dp))
                    // The button stays disabled while busy and until the trimmed message has at
                    // least three characters, so "  ab " trims to "ab" and cannot be sent.
                    Button(onClick = {
                        busy = true; msg = null
                        scope.launch {
                            // The device line joins the OS release, manufacturer and model read
                            // from Build when the send starts.
                            val device = "Android ${android.os.Build.VERSION.RELEASE} · ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                            // The message and contact are trimmed before sending, and a blank
                            // contact is sent as null rather than an empty string.
                            val r = app.backendRepository.submitSupport(text.trim(), contact.trim().takeIf { it.isNotBlank() }, "2.3.6", device)
                            if (r.isSuccess) { msg = "Спасибо! Обращение отправлено."; text = ""; contact = "" }
                            // On failure the fields keep their text so the user can retry; only
                            // success clears them.
                            if (r.isFailure) { msg = "Не удалось отправить — проверьте сеть." }
                            // Runs after either outcome, re-enabling the button.
                            busy = false
                        }
                    }, enabled = !busy && text.trim().length >= 3, modifier = Modifier.fillMaxWidth()) { Text(if (busy) "Отправка…" else "Отправить") }
                    msg?.let { Spacer(Modifier.size(8.dp)); Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary) }
                }
            }
            Spacer(Modifier.size(12.dp))
            Text("Версия приложения и модель устройства прикрепляются автоматически — это помогает быстрее найти причину.",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
