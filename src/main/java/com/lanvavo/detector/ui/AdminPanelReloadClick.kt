/*
 * Packs the admin panel's shared state into a function object that can serve as an onClick. Each
 * invoke launches adminPanelReload in the stored scope with the stored state, so a button needs
 * only this one object. The class implements () -> Unit, so it fits Compose onClick parameters
 * directly.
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

/**
 * Click handler that holds all admin panel state and starts a full reload with it.
 */
internal class AdminPanelReloadClick(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val autoMod: MutableState<Boolean>,
    private val reporters: SnapshotStateList<AdminReporterRow>,
    private val approved: SnapshotStateList<AdminReporterRow>,
    private val reports: SnapshotStateList<AdminReportRow>,
    private val alerts: SnapshotStateList<AdminAlertRow>,
    private val users: SnapshotStateList<AdminAccountRow>,
    private val meId: MutableState<Long?>
) : () -> Unit {
    /**
     * Each click launches its own coroutine in scope and returns at once; an earlier reload is not
     * cancelled.
     */
    override fun invoke() {
        // Two quick clicks run two reloads that overlap. Both write the same lists, so each list
        // ends up with the result of whichever reload wrote it last.
        scope.launch { adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId) }
    }
}
