package com.lanvavo.detector.ui

/**
 * Callback that ignores all four arguments; arity 4 matches Function4.
 */
internal object IgnoreCityChange : (String, Double, Double, Double) -> Unit { override fun invoke(name: String, lat: Double, lon: Double, radiusKm: Double) = Unit }
