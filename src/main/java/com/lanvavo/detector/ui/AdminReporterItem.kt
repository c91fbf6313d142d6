/*
 * Renders reporter requests in the admin panel. AdminReporterItem picks the row by index and wraps
 * it in a card, and AdminReporterContent shows the request with its action buttons. Approval goes
 * through AdminReporterApproveClick. Reject and revoke both call adminRejectReporter and then
 * remove the row from the list the content was given. Since that list is a snapshot list, the row
 * disappears from the screen and any count built on the list, such as the header's request total,
 * updates.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws one row of the reporter list as a card. Only the reporters list is passed on.
 */
class AdminReporterItem(
    private val items: List<AdminReporterRow>,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val reporters: SnapshotStateList<AdminReporterRow>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val row = items[index]
        // The card uses the same styling as the other admin rows: full width, 4 dp above and
        // below, and the surface-variant container.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The content gets the shared reporters list, not items, so its changes reach the
            // displayed state.
            AdminReporterContent(row, scope, app, reporters)
        }
    }
}

/**
 * Заявка наблюдателя: ник, регион, обоснование и время подачи. Ожидающую можно одобрить или
 * отклонить, одобренного — отозвать; строка уходит из своего списка.
 */
@Composable
internal fun AdminReporterContent(row: AdminReporterRow, scope: CoroutineScope, app: DetectorApp, list: SnapshotStateList<AdminReporterRow>) {
    Column(Modifier.padding(12.dp)) {
        // Example header: nickname "obs1", region "North" and a pending status give "obs1 • North
        // • " followed by the status label. A null region drops both the region and its separator.
        Text("${row.nickname}${row.region?.let { " • $it" } ?: ""} • ${reporterLabel(row.status)}",
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
        // A null or blank note adds no text line at all.
        row.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // A missing appliedAt goes to relTime as 0.
        Text("заявка: ${relTime(row.appliedAt ?: 0)}", style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.size(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only pending rows get the approve button. Rows in any other status show only the
            // second button.
            if (row.status == "pending") Button(onClick = AdminReporterApproveClick(scope, app, row, list)) { Text("Одобрить") }
            // The result of adminRejectReporter is not checked. The row is removed from list once
            // the call returns, whatever the outcome. The same call with a null second argument
            // serves both as reject for pending rows and as revoke for others.
            OutlinedButton(onClick = {
                scope.launch { app.backendRepository.adminRejectReporter(row.id, null); list.remove(row) }
            }) { Text(if (row.status == "pending") "Отклонить" else "Отозвать") }
        }
    }
}
