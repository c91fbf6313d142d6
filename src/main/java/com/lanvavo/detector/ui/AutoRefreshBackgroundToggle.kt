package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.service.MinuteTrackingService
import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class AutoRefreshBackgroundToggle(
    private val viewModel: DetectorViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Delegates synchronously; this callback launches no coroutine and waits for nothing.
        viewModel.setAutoRefreshBackground(enabled)
        // Фоновое отслеживание — это MinuteTrackingService: включили — стартуем, выключили — стоп.
        val ctx = DetectorApp.instance.applicationContext
        if (enabled) MinuteTrackingService.start(ctx) else MinuteTrackingService.stop(ctx)
    }
}
