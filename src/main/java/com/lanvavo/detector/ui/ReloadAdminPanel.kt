/*
 * Gives the reload launcher a suspend entry point for a full panel reload by passing all arguments
 * unchanged to adminPanelReload.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

/**
 * The expression body makes the result type and any exception those of adminPanelReload, and
 * nothing runs before or after that call.
 */
internal suspend fun reloadAdminPanel(
    app: DetectorApp,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>,
) = adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId)
