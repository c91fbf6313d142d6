package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

/**
 * The ViewModel does the flip; this action holds no state.
 */
internal class ToggleFavoriteAction(private val viewModel: DetectorViewModel) :
    (String) -> Unit {
    override fun invoke(icao: String) {
        viewModel.toggleFavorite(icao)
    }
}
