package com.lanvavo.detector.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import org.osmdroid.views.MapView

/**
 * Returned from a DisposableEffect so this MapView is detached when the effect ends.
 */
class SheltersMapDisposable(
    private val scope: DisposableEffectScope,
    private val view: MapView
) : DisposableEffectResult {
    // Detach the map when the effect leaves composition; failures are ignored.
    override fun dispose() { runCatching { view.onDetach() } }
}
