/*
 * Removes the admin role from one account on the backend, then reloads every admin panel list
 * using the shared state holders.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

internal suspend fun demoteAccountAndReload(
    app: DetectorApp,
    user: AdminAccountRow,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>,
) {
    // Runs before the reload so the refreshed lists show the change. If this call throws, the
    // reload is skipped and the exception reaches the caller.
    app.backendRepository.adminSetRole(user.id, false)
    adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
}
