/*
 * Restores a hidden reported chat message on the backend, then reloads the admin panel state,
 * working as a () -> Unit callback that launches its own coroutine.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminPanelUnhideAction(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val row: AdminReportRow,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // The unhide call and the reload run in sequence in one coroutine, so the reload starts
        // only after the call returns, and is skipped if the call throws.
        scope.launch {
            app.backendRepository.adminUnhideMessage(row.id)
            adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
        }
    }
}
