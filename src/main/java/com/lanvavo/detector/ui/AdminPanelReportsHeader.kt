/*
 * Draws a heading item for the chat reports section: spacing, a divider and a bold title with the
 * current report count.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.network.AdminReportRow

class AdminPanelReportsHeader(
    private val reports: SnapshotStateList<AdminReportRow>
) {
    /**
     * Member extension on LazyItemScope, so it needs both a lazy list item scope and this header
     * as receivers.
     */
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.size(8.dp))
        HorizontalDivider()
        Spacer(Modifier.size(8.dp))
        // Reading reports.size inside the composable ties recomposition to the snapshot list, so
        // the count follows rows being added or removed.
        Text(
            "Жалобы в чате (${reports.size})",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
    }
}
