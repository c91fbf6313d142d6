/*
 * Lifts the ban on one account and then refreshes the admin panel's state. An instance is a
 * no-argument function that can be handed to a button as its callback. Invoking it starts a
 * coroutine in the given scope and returns immediately.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UnbanAccountLauncher(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val row: AdminAccountRow,
    private val autoMod: androidx.compose.runtime.MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: androidx.compose.runtime.MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The lists and states are passed to the reload only after this call returns. If it
            // throws, the reload never runs and the scope gets the exception.
            app.backendRepository.adminUnbanAccount(row.id)
            adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
        }
    }
}
