/*
 * Builds the region selection dropdown: an all-regions entry, a divider, then one entry per region
 * in AlertRegions.SUBJECTS. Each entry's label reflects whether that region's id is in regionIds.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.AlertRegions

import kotlinx.coroutines.CoroutineScope

/** Тело dropdown выбора регионов. */
class RegionDropdownContent(
    private val regionIds: State<Set<String>>,
    private val scope: CoroutineScope,
    private val app: DetectorApp,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(text = { AllRegionsLabel(regionIds) }, onClick = AllRegionsClick(scope, app))
        HorizontalDivider()
        // The entries appear in the same order as AlertRegions.SUBJECTS.
        AlertRegions.SUBJECTS.forEach { region ->
            DropdownMenuItem(
                text = { RegionItemLabel(regionIds.value.contains(region.id), region) },
                onClick = RegionItemClick(scope, app, region),
            )
        }
    }
}
