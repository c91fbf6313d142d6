/*
 * Refreshes the admin panel state from the backend in a fixed order: account, moderation flag,
 * pending and approved reporters, reports, alerts and accounts. The account call gates the rest.
 * meId is always written, but the admin lists load only when the refreshed account has the role
 * "admin". The requests run one after another in the calling coroutine, so a reload takes as long
 * as all of them together.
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
 * Each request is independent: one that fails leaves its state as it was, and the rest still
 * update.
 */
internal suspend fun adminPanelReload(
    app: DetectorApp,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>
) {
    // A failed account refresh counts as no user, so meId becomes null.
    val me = app.backendRepository.refreshAccount().getOrNull()
    // A non-null account with a role other than admin still sets meId before the early return
    // below.
    meId.value = me?.id
    // Non-admins stop here; the admin lists keep their old contents.
    if (me == null || me.role != "admin") return
    // When this call fails, autoMod keeps its previous value.
    app.backendRepository.adminGetModeration().onSuccess { autoMod.value = it }
    // The same adminReporters call fills two lists, chosen by the status string: "pending" goes
    // into reporters and "approved" into approved.
    app.backendRepository.adminReporters("pending").onSuccess {
        // Lists are cleared only inside onSuccess, so a failed call never empties them.
        reporters.clear()
        reporters.addAll(it)
    }
    app.backendRepository.adminReporters("approved").onSuccess {
        approved.clear()
        approved.addAll(it)
    }
    app.backendRepository.adminReports().onSuccess {
        reports.clear()
        reports.addAll(it)
    }
    app.backendRepository.adminAlerts().onSuccess {
        alerts.clear()
        // Only the first 40 alerts, in the order the server returns them, are kept.
        alerts.addAll(it.take(40))
    }
    app.backendRepository.adminAccounts().onSuccess {
        users.clear()
        // The accounts response is a wrapper, and only its accounts field is copied into users.
        users.addAll(it.accounts)
    }
}
