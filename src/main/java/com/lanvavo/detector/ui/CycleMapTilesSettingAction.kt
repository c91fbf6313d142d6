/*
 * Cycles the map tile layer mapnik, topo, wikimedia and back, persisting the next value through
 * app preferences.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

internal class CycleMapTilesSettingAction(
    private val scope: LifecycleCoroutineScope,
    private val mapTiles: State<String>,
    private val app: DetectorApp,
) : () -> Unit {
    override fun invoke() {
        // Any other value, including "wikimedia", resets the cycle to "mapnik".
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
