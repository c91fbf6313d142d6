/*
 * Bans one device identifier on the backend with a fixed Russian reason text, then reloads the
 * admin panel state; the suspend invoke runs both steps in order on the caller's coroutine.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

class AdminPanelBanAction(
    private val app: DetectorApp,
    private val dev: String,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>,
) {
    /**
     * Being suspend, it needs the caller to supply a coroutine, unlike the hide and unhide
     * actions, which launch their own.
     */
    suspend operator fun invoke() {
        // If adminBan throws, the exception leaves invoke before the reload runs.
        app.backendRepository.adminBan(dev, "нарушение")
        adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
    }
}
