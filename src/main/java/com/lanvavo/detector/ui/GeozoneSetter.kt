/*
 * Passes a geozone's enabled flag, centre and radius straight to the view model's setGeozone.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

class GeozoneSetter(
  private val viewModel: DetectorViewModel
) : (Boolean, Double, Double, Double) -> Unit {
  /**
   * Runs on the caller's thread with no coroutine, and returns whatever setGeozone returns.
   */
  override fun invoke(
    enabled: Boolean,
    centerLat: Double,
    centerLon: Double,
    radiusKm: Double
  ) = viewModel.setGeozone(enabled, centerLat, centerLon, radiusKm)
}
