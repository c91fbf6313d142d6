/*
 * Moves the map tile layer one step around a fixed cycle and saves the choice through app
 * preferences.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

/** Переключает слой карты по кругу: mapnik → topo → wikimedia → mapnik. */
internal class CycleMapTilesAction(
    private val scope: LifecycleCoroutineScope,
    private val mapTiles: State<String>,
    private val app: DetectorApp,
) : () -> Unit {
    override fun invoke() {
        // Unknown values, such as "wikimedia" or any unrecognized string, fall back to "mapnik".
        val next = when (mapTiles.value) {
            "mapnik" -> "topo"
            "topo" -> "wikimedia"
            else -> "mapnik"
        }
        scope.launch {
            app.prefs.setMapTiles(next)
        }
    }
}
