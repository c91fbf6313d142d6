/*
 * Renders one moderation report as a header line with nickname, report count and hidden marker,
 * then the report text, then a row of action buttons. The shared panel state (auto-moderation
 * flag, the reporter, approved, report, alert and user lists, and the current id) is never read
 * here; it is only handed to the action objects, which are built anew on each recomposition. Only
 * the row itself decides what the card shows and which buttons appear.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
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

// Content of a single report card in the admin panel
@Composable
internal fun ColumnScope.ReportCard(
    row: AdminReportRow,
    scope: CoroutineScope,
    app: DetectorApp,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>,
) {
    Column(
        Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Example: nickname Bob with 3 reports and hidden == 1 renders "Bob • жалоб: 3 • скрыто";
        // any other hidden value leaves the marker off.
        Text(
            "${row.nickname} • жалоб: ${row.reports}${if (row.hidden == 1) " • скрыто" else ""}",
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium,
        )
        // No line limit is set, so long report text wraps over as many lines as it needs.
        Text(row.text, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.size(6.dp))
        // Buttons sit 8dp apart: first the hide or unhide toggle, then the device button when
        // there is one.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Hidden is an Int flag: only exactly 1 counts as hidden and offers the unhide button;
            // every other value, 0 included, offers the hide button.
            if (row.hidden == 1) {
                // After the unhide, the whole panel is reloaded from the backend, so the row comes
                // back with its current state.
                OutlinedButton(
                    onClick = AdminPanelUnhideAction(scope, app, row, autoMod, reporters, approved, reports, alerts, users, meId),
                ) { Text("Показать") }
            } else {
                // After the hide, the whole panel is reloaded, so the row shows as hidden.
                Button(
                    onClick = AdminPanelHideAction(scope, app, row, autoMod, reporters, approved, reports, alerts, users, meId),
                ) { Text("Скрыть") }
            }
            // Device actions are only offered when the report carries a device id
            row.deviceId?.let { dev ->
                OutlinedButton(
                    onClick = { scope.launch { AdminPanelBanAction(app, dev, autoMod, reporters, approved, reports, alerts, users, meId)() } },
                ) { Text("Устройство") }
            }
        }
    }
}
