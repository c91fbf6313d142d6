package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.viewmodel.UiState

/**
 * Both states are read inside the content, so Compose recomposes the map when location or tiles change.
 */
internal fun SheltersMapContent(stateDelegate: State<UiState>, mapTilesDelegate: State<String>): @Composable () -> Unit = {
  SheltersMapScreen(stateDelegate.value.userLat, stateDelegate.value.userLon, mapTilesDelegate.value)
}
