package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.DetectorViewModel

/**
 * The id is fixed at construction, so every call toggles that same detection.
 */
internal class ToggleFavorite(private val viewModel: DetectorViewModel, private val detectionId: String) : () -> Unit {
  override fun invoke() { viewModel.toggleFavorite(detectionId) }
}
