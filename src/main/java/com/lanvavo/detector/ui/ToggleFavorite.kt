package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

/**
 * The ICAO code is fixed at construction, so every call toggles that same aircraft.
 */
internal class ToggleFavorite(private val viewModel: DetectorViewModel, private val icao: String) : () -> Unit {
  override fun invoke() { viewModel.toggleFavorite(icao) }
}
