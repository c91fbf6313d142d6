/*
 * Renders one account in the admin panel as a card: the nickname, a status line built from role,
 * reporterLabel of the reporter status and a ban marker, and a last-seen line from relTime. For
 * any account other than the signed-in one, a scrollable row offers demote or promote, unban or
 * ban, and delete. The shared list states, autoMod and meId are not changed here; they are handed
 * to each launcher and to reloadAdminPanel so those calls can refresh the panel. Button work runs
 * in the caller's coroutine scope.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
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
 * Reads row and meId only to choose what to show; every other parameter is forwarded untouched to
 * the button handlers.
 */
@Composable
internal fun AdminAccountCard(
    row: AdminAccountRow,
    meId: MutableState<Long?>,
    scope: CoroutineScope,
    app: DetectorApp,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // The role test is an exact string match, so only the value "admin" gets the crown prefix;
        // any other spelling or case shows the bare nickname.
        Text(
            "${if (row.role == "admin") "👑 " else ""}${row.nickname}",
            fontWeight = FontWeight.Bold
        )
        // Only banned == 1 counts as banned; 0 or any other value adds no marker. Example: role
        // "admin", banned 1 gives "роль: admin • <reporter label> • БАН".
        Text(
            text = "роль: ${row.role} • ${reporterLabel(row.reporterStatus)}${if (row.banned == 1) " • БАН" else ""}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "онлайн: ${relTime(row.lastSeen)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.size(6.dp))
        // The signed-in admin gets no actions on their own account
        if (row.id != meId.value) {
            // The row always holds exactly three buttons (one of demote/promote, one of unban/ban,
            // and delete); horizontal scrolling keeps them reachable when they are wider than the
            // card.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Uses the same exact "admin" match as the crown, so the crown and the demote
                // button always appear together.
                if (row.role == "admin") {
                    OutlinedButton(
                        onClick = DemoteAccountLauncher(
                            scope = scope,
                            app = app,
                            user = row,
                            autoMod = autoMod,
                            reporters = reporters,
                            approved = approved,
                            reports = reports,
                            alerts = alerts,
                            users = users,
                            meId = meId
                        )
                    ) { Text("Снять админа") }
                } else {
                    OutlinedButton(
                        onClick = PromoteAccountLauncher(
                            scope = scope,
                            app = app,
                            row = row,
                            autoMod = autoMod,
                            reporters = reporters,
                            approved = approved,
                            reports = reports,
                            alerts = alerts,
                            users = users,
                            meId = meId
                        )
                    ) { Text("Сделать админом") }
                }
                // Same banned == 1 test as the status line, so the БАН marker and the unban button
                // always appear together.
                if (row.banned == 1) {
                    OutlinedButton(
                        onClick = UnbanAccountLauncher(
                            scope = scope,
                            app = app,
                            row = row,
                            autoMod = autoMod,
                            reporters = reporters,
                            approved = approved,
                            reports = reports,
                            alerts = alerts,
                            users = users,
                            meId = meId
                        )
                    ) { Text("Разбанить") }
                } else {
                    OutlinedButton(
                        onClick = BanAccountLauncher(
                            scope = scope,
                            app = app,
                            row = row,
                            autoMod = autoMod,
                            reporters = reporters,
                            approved = approved,
                            reports = reports,
                            alerts = alerts,
                            users = users,
                            meId = meId
                        )
                    ) { Text("Бан") }
                }
                // Delete runs in the coroutine rather than a launcher. The reload starts only
                // after adminDeleteAccount returns, so the refreshed lists reflect the deletion.
                // If that call throws, the coroutine ends before the reload.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            app.backendRepository.adminDeleteAccount(
                                row.id
                            )
                            reloadAdminPanel(
                                app,
                                autoMod,
                                reporters,
                                approved,
                                reports,
                                alerts,
                                users,
                                meId
                            )
                        }
                    }
                ) { Text("Удалить") }
            }
        } else {
            // Replaces the whole action row on the signed-in admin's own card, so no buttons are
            // composed for it.
            Text(
                text = "это вы",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
