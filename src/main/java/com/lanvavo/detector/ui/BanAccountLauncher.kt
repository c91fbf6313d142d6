/*
 * Bans one account and then refreshes the admin panel's state. An instance is a no-argument
 * function, so it can be passed wherever a click callback is expected. Calling it starts a
 * coroutine in the given scope and returns at once.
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

internal class BanAccountLauncher(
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
            // The reload runs only after this call returns. If the call throws, the reload is
            // skipped and the exception goes to the scope.
            app.backendRepository.adminBanAccount(row.id)
            adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
        }
    }
}
