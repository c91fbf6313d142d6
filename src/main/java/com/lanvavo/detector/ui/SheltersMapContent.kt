package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.viewmodel.UiState

/**
 * Both states are read inside the content, so Compose recomposes the map when location or tiles change.
 */
internal fun SheltersMapContent(state: State<UiState>, mapTiles: State<String>): @Composable () -> Unit = {
  SheltersMapScreen(state.value.userLat, state.value.userLon, mapTiles.value)
}
