/*
 * Packages a demotion as a () -> Unit bound to one account row. Calling invoke launches
 * demoteAccountAndReload in the held scope, which changes the role on the backend first and
 * reloads the panel after.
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

// Starts taking the admin role from the account, followed by a reload of the panel.
internal class DemoteAccountLauncher(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val user: AdminAccountRow,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>,
) : () -> Unit {
    /**
     * Uses the row captured when this launcher was built, so a launcher made for one row always
     * demotes that row's id. Each call starts a new coroutine and returns without waiting.
     */
    override fun invoke() {
        scope.launch { demoteAccountAndReload(app, user, autoMod, reporters, approved, reports, alerts, users, meId) }
    }
}
