/*
 * Forwards a Boolean callback synchronously to the view model's in-app auto-refresh setter, with
 * no coroutine.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class AutoRefreshInAppToggle(
    private val viewModel: DetectorViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoRefreshInApp(enabled)
    }
}
