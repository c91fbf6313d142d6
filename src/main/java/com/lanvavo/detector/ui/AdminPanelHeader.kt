/*
 * Composes the top of the admin lazy list. It shows the moderation card, a row with reload and
 * dedup buttons, a status line driven by toast, a divider and the title of the pending requests
 * with their count. The reload button gets an AdminPanelReloadClick built from the shared state.
 * The dedup button launches in scope, writes the outcome to toast and then calls reloadAdminPanel
 * with the same lists. All state is snapshot lists or MutableState, so when a reload changes it,
 * this header recomposes with no new parameters.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Header item of the admin lazy list. It holds the settings card, the reload and dedup buttons, an
 * optional status line and the reporter-request title. The lists and meId are passed through so
 * the reload can refill them.
 */
@Composable
fun LazyItemScope.AdminPanelHeader(
    reporters: SnapshotStateList<AdminReporterRow>,
    autoMod: MutableState<Boolean>,
    scope: CoroutineScope,
    app: DetectorApp,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>,
    toast: MutableState<String?>
) {
        // Only autoMod, scope and app go to the moderation card, since none of the lists are
        // needed there.
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            AdminModerationCardContent(autoMod, scope, app)
        }

        Spacer(Modifier.size(8.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A new click object is built on each recomposition. It captures the state objects
            // passed in, so every click reloads into the same lists.
            OutlinedButton(onClick = AdminPanelReloadClick(
                scope,
                app,
                autoMod,
                reporters,
                approved,
                reports,
                alerts,
                users,
                meId
            )) {
                Text(
                    "Обновить"
                )
            }
            // Each tap launches its own coroutine in scope, so repeated taps run several dedup
            // calls and reloads that overlap.
            OutlinedButton(onClick = {
                scope.launch {
                    // On failure toast takes the exception's message. When that message is null,
                    // toast becomes null and the status line below disappears.
                    app.backendRepository.adminDedup()
                        .onSuccess { toast.value = "Дедуп запущен" }
                        .onFailure { toast.value = it.message }
                        // Reload only after the dedup call returns, so the lists show the state
                        // with duplicates already removed.
                        reloadAdminPanel(app, autoMod, reporters, approved, reports, alerts, users, meId)
                    }
            }) {
                Text(
                    "Удалить дубли"
                )
            }
        }

        // The status line and its spacer are composed only while there is a message.
        toast.value?.let {
            Spacer(Modifier.size(4.dp))
            // Nothing in this header clears toast, so the last message stays until other code sets
            // it.
            Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
        }

        // The divider separates the controls from the reporter-request rows that follow the
        // header.
        Spacer(Modifier.size(8.dp))
        HorizontalDivider()
        Spacer(Modifier.size(8.dp))
        // reporters is a snapshot list, so this count recomposes when approvals remove rows.
        Text(
            "Заявки наблюдателей (${reporters.size})",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
}
