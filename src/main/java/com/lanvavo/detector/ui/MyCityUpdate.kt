/*
 * Four-argument callback that passes name, lat, lon and radiusKm unchanged to app.prefs.setMyCity
 * in a coroutine launched on the lifecycle scope.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class MyCityUpdate(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (String, Double, Double, Double) -> Unit {
  override fun invoke(name: String, lat: Double, lon: Double, radiusKm: Double) { scope.launch { app.prefs.setMyCity(name, lat, lon, radiusKm) } }
}
