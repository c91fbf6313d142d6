/*
 * Adds the alert-creation section to the admin lazy list: a CreateAlertCard followed by a divider
 * with 8 dp spacers on both sides. The function holds no state. Every shared admin list, autoMod
 * and meId pass unchanged into the AdminPanelReloadLauncher that the card receives.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope

/**
 * Alert creation item: the card, then a divider with 8 dp of space above and below.
 */
@Composable
internal fun LazyItemScope.AdminPanelCreateAlertItem(
    scope: CoroutineScope,
    app: DetectorApp,
    autoMod: MutableState<Boolean>,
    reporters: SnapshotStateList<AdminReporterRow>,
    approved: SnapshotStateList<AdminReporterRow>,
    reports: SnapshotStateList<AdminReportRow>,
    alerts: SnapshotStateList<AdminAlertRow>,
    users: SnapshotStateList<AdminAccountRow>,
    meId: MutableState<Long?>,
) {
    // The card gets a launcher that reloads every admin list in this scope, not just the alerts,
    // along with the auto-moderation flag and meId.
    CreateAlertCard(AdminPanelReloadLauncher(scope, app, autoMod, reporters, approved, reports, alerts, users, meId))
    // The spacers keep the divider apart from the card above and the rows below.
    Spacer(Modifier.size(8.dp))
    HorizontalDivider()
    Spacer(Modifier.size(8.dp))
}
