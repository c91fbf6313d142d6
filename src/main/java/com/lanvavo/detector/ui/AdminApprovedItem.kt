/*
 * Item renderer for approved reporters. invoke takes an index from the lazy list, looks up the row
 * in items and wraps AdminReporterContent in a full-width surface-variant card. The approved list
 * is the one that content removes revoked rows from.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope

/**
 * Draws one row of the approved list as a card. Only the approved list is passed on.
 */
class AdminApprovedItem(
    private val items: List<AdminReporterRow>,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val approved: SnapshotStateList<AdminReporterRow>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val row = items[index]
        // Same styling as the other admin rows: full width, 4 dp above and below, and the
        // surface-variant container.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The content gets the shared approved list, not items, so its changes reach the
            // displayed state.
            AdminReporterContent(row, scope, app, approved)
        }
    }
}
