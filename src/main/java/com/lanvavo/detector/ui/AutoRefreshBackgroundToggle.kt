package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class AutoRefreshBackgroundToggle(
    private val viewModel: DetectorViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Delegates synchronously; this callback neither launches work nor waits for any.
        viewModel.setAutoRefreshBackground(enabled)
    }
}
