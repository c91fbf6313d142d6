package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.data.DetectionEntity

/**
 * Reading the list inside invoke makes new detections recompose this screen.
 */
private class DeparturesContent(private val recentDelegate: State<List<DetectionEntity>>) : @Composable () -> Unit {
  @Composable
  override fun invoke() = DeparturesScreen(recentDelegate.value)
}
