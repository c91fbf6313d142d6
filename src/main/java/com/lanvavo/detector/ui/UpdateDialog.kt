/*
 * Shows an update prompt for a VersionResponse and, on confirm, downloads the APK through
 * AppUpdater, then opens the installer on the saved file. Three remembered states drive the UI.
 * While downloading is true, dismissal is blocked and both buttons are disabled or hidden.
 * Progress chooses a determinate or an indeterminate bar, and error holds the last failure
 * message. A mandatory update never shows the "later" button.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.network.VersionResponse
import com.lanvavo.detector.service.AppUpdater
import kotlinx.coroutines.launch

@Composable
fun UpdateDialog(info: VersionResponse, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // The scope is cancelled when the dialog leaves composition, which also cancels a download
    // that is still running.
    val scope = rememberCoroutineScope()
    var downloading by remember { mutableStateOf(false) }
    var progress by remember { mutableIntStateOf(0) }   // negative => indeterminate
    var error by remember { mutableStateOf<String?>(null) }

    // Back presses and outside taps are ignored during a download. If apkUrl is null, the confirm
    // click returns early and leaves all state unchanged.
    AlertDialog(
        onDismissRequest = { if (!downloading) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !downloading,
                onClick = {
                    val url = info.apkUrl ?: return@TextButton
                    downloading = true
                    error = null
                    scope.launch {
                        // Each callback value is written into progress, and that write recomposes
                        // the bar. The returned Result sends the flow to exactly one of the two
                        // handlers.
                        AppUpdater.downloadApk(ctx, url) { progress = it }
                            .onSuccess { f ->
                                downloading = false
                                // Installer failures are caught here and shown as text. Because
                                // downloading is reset before this call, the user can retry.
                                runCatching { AppUpdater.installApk(ctx, f) }
                                    .onFailure { error = "Не удалось открыть установщик: ${it.message}" }
                            }
                            .onFailure { downloading = false; error = "Ошибка загрузки: ${it.message}" }
                    }
                },
            ) { Text(if (downloading) "Загрузка…" else "Обновить") }
        },
        dismissButton = {
            if (!info.mandatory && !downloading) {
                TextButton(onClick = onDismiss) { Text("Позже") }
            }
        },
        title = { Text(if (info.mandatory) "Требуется обновление" else "Доступно обновление") },
        text = {
            Column {
                Text("Версия ${info.versionName}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.size(6.dp))
                // A blank changelog skips the whole "what's new" block.
                if (info.changelog.isNotBlank()) {
                    Text("Что нового:", style = MaterialTheme.typography.labelLarge)
                    Text(info.changelog, style = MaterialTheme.typography.bodySmall)
                }
                if (downloading) {
                    Spacer(Modifier.size(12.dp))
                    // For example, a progress of 42 shows "42%" and a bar filled to 0.42. A
                    // progress of -1 shows a moving bar with no percentage.
                    if (progress >= 0) {
                        Text("Загрузка: $progress%", style = MaterialTheme.typography.labelMedium)
                        LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
                    } else {
                        Text("Загрузка…", style = MaterialTheme.typography.labelMedium)
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                }
                // The message stays on screen until the next confirm click sets error back to
                // null.
                error?.let { Spacer(Modifier.size(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}
