/*
 * Builds the body of an admin card that shows whether chat auto-moderation is on and lets the
 * admin switch it. The caller-owned autoMod state drives both the Switch position and the status
 * text. Each toggle launches a coroutine on the given scope that calls the backend repository.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a ColumnScope lambda instead of emitting UI, so the caller must invoke it inside its own
 * Column; autoMod is read again on each recomposition.
 */
private fun AdminAutoModCardContent(autoMod: MutableState<Boolean>, scope: CoroutineScope, app: DetectorApp): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the text column all width left over by the Switch, which keeps the
        // Switch pinned at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text("Авто-модерация чата (DeepSeek)", fontWeight = FontWeight.SemiBold)
            // The status line is picked from autoMod.value, so it changes only once a confirmed
            // value is written back.
            Text(
                if (autoMod.value) "Включена: новые сообщения проверяет ИИ" else "Выключена: только ручная",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The local state follows the server only when the request succeeds.
        Switch(checked = autoMod.value, onCheckedChange = { v ->
            scope.launch { app.backendRepository.adminSetModeration(v).onSuccess { autoMod.value = it } }
        })
    }
}
