/*
 * Wraps a panel reload as a plain () -> Unit, so it can be passed to a click handler. Calling
 * invoke starts a coroutine in the held scope that calls reloadAdminPanel with the state holders
 * captured when this launcher was built.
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

// Starts a reload of all admin panel lists in the given scope.
internal class AdminPanelReloadLauncher(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>,
) : () -> Unit {
    /**
     * Returns at once without waiting for the reload. Each call starts its own coroutine, and the
     * Job is not kept, so only cancelling the scope stops it.
     */
    override fun invoke() {
        scope.launch { reloadAdminPanel(app, autoMod, reporters, approved, reports, alerts, users, meId) }
    }
}
