/*
 * Adds one lazy-list item that opens the alerts section: a divider framed by 8dp spacers, then a
 * bold title carrying the alert count.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.network.AdminAlertRow

fun LazyListScope.AlertsHeader(alerts: SnapshotStateList<AdminAlertRow>) {
    item {
        Spacer(Modifier.size(8.dp))
        HorizontalDivider()
        Spacer(Modifier.size(8.dp))
        // Reading alerts.size inside the item ties it to the snapshot list, so the count
        // recomposes whenever alerts are added or removed.
        Text("Оповещения (${alerts.size})", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}
