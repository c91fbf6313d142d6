/*
 * Turns a String callback into a favorite toggle on the view model, keyed by the icao value
 * received.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class FavoriteToggle(
    private val viewModel: DetectorViewModel
) : (String) -> Unit {
    override fun invoke(icao: String) {
        viewModel.toggleFavorite(icao)
    }
}
