/*
 * Renders one admin alert card inside a column: a summary line, the title, and hide and delete
 * buttons. Each button launches a coroutine in the supplied scope that first writes the change and
 * then edits the shared SnapshotStateList so the list recomposes. Hiding writes to LocalAlertsDb
 * when no backend base URL is set, otherwise to the backend. Deleting always goes to the backend.
 * Both actions work from the row captured at construction, not from the list's current entry.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAlertRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminAlertContent(
    private val row: AdminAlertRow,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val alerts: SnapshotStateList<AdminAlertRow>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Blank or null district is dropped, and flags are appended only when set; e.g. region
            // North, district A, severity high, type flood, dupCount 3 gives "North · A •
            // high/flood • дублей: 3".
            Text(
                "${row.region}${row.district?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""} • ${row.severity}/${row.type}" +
                    (if (row.dupCount > 1) " • дублей: ${row.dupCount}" else "") +
                    (if (row.hidden == 1) " • скрыто" else "") +
                    (if (row.mergedInto != null) " • объединено" else ""),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(row.title, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.size(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = {
                    scope.launch {
                        // Any hidden value other than 1 becomes 1, so the button toggles only
                        // between 0 and 1.
                        val newHidden = if (row.hidden == 1) 0 else 1
                        // A null or blank base URL selects the local database path.
                        if (app.settings.currentBaseUrl().isNullOrBlank()) {
                            LocalAlertsDb.update(row.id, newHidden.toLong(), row.mergedInto)
                        } else {
                            app.backendRepository.adminPatchAlert(row.id, newHidden, null)
                        }
                        // simple local refresh
                        val idx = alerts.indexOfFirst { it.id == row.id }
                        // An index of -1 means the row has already left the list, so nothing is
                        // changed.
                        if (idx >= 0) {
                            alerts[idx] = alerts[idx].copy(hidden = newHidden)
                        }
                    }
                }) {
                    Text("Скрыть")
                }
                OutlinedButton(onClick = {
                    scope.launch {
                        app.backendRepository.adminDeleteAlert(row.id)
                        // Removes the first element equal to the captured row.
                        alerts.remove(row)
                    }
                }) {
                    Text("Удалить")
                }
            }
        }
    }
}
