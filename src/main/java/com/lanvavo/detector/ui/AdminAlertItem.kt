/*
 * Item renderer for the admin alert list. The constructor fixes the row data and the shared state,
 * and the lazy list calls invoke once for each index it shows. invoke looks up the row and
 * composes AdminAlertContent inside a full-width card with the surface-variant colour.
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
import com.lanvavo.detector.network.AdminAlertRow

import kotlinx.coroutines.CoroutineScope

/**
 * Draws one row of the alert list as a card. Only the alerts list is passed on.
 */
class AdminAlertItem(
    private val items: List<AdminAlertRow>,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val alerts: SnapshotStateList<AdminAlertRow>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val row = items[index]
        // 4 dp of padding above and below each card keeps neighbouring alert cards apart, and the
        // surface-variant colour matches the other admin rows.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The content gets the shared alerts list, not items, so its changes reach the
            // displayed state.
            with(AdminAlertContent(row, scope, app, alerts)) { Content() }
        }
    }
}
