package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.viewmodel.UiState

/**
 * Both states are read inside invoke, so Compose recomposes the map when location or tiles change.
 */
private class SheltersMapContent(private val stateDelegate: State<UiState>, private val mapTilesDelegate: State<String>) : @Composable Function0<Unit> {
  @Composable
  override fun invoke() = SheltersMapScreen(stateDelegate.value.userLat, stateDelegate.value.userLon, mapTilesDelegate.value)
}
