/*
 * Item renderer for the admin report list. invoke looks up the row at the given index and composes
 * a ReportCard inside a full-width card. Unlike the alert and reporter items, it forwards every
 * shared admin list together with autoMod and meId, so ReportCard receives the whole panel state.
 * All of it is fixed when the object is built and is the same for every row.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope

/**
 * Draws one row of the report list as a card and carries the shared state lists down to its
 * content.
 */
class AdminReportItem(
    private val items: List<AdminReportRow>,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val row = items[index]
        // The card styling matches the other admin rows: full width, 4 dp of padding above and
        // below, and the surface-variant container.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // Order must match ReportCard's parameters: reporters and approved
            // share a type, so swapping them would still compile.
            ReportCard(row, scope, app, autoMod, reporters, approved, reports, alerts, users, meId)
        }
    }
}
