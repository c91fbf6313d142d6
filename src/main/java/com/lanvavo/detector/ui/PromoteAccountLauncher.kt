/*
 * Calls adminSetRole for one account with true, then refreshes the admin panel's state. An
 * instance is a no-argument function, so it can serve as a click callback. Calling it starts a
 * coroutine in the given scope and does not wait for it.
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

internal class PromoteAccountLauncher(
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
            // The reload follows this call in the same coroutine, so it runs only after the call
            // returns. If the call throws, the panel is not reloaded.
            app.backendRepository.adminSetRole(row.id, true)
            adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
        }
    }
}
