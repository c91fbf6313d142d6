/*
 * Forwards the given flag directly to the view model's setShowAlertsOverlay, without launching a
 * coroutine.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class ShowAlertsOverlayAction(private val viewModel: DetectorViewModel) :
    (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        viewModel.setShowAlertsOverlay(v)
    }
}
