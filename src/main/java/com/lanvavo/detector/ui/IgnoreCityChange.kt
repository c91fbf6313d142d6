package com.lanvavo.detector.ui

/**
 * Callback that ignores all four arguments.
 */
internal object IgnoreCityChange : (String, Double, Double, Double) -> Unit { override fun invoke(name: String, lat: Double, lon: Double, radiusKm: Double) = Unit }
