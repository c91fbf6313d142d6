package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lanvavo.detector.data.DetectionEntity

/**
 * Reading the list inside the content makes new detections recompose this screen.
 */
internal fun EventsContent(recent: State<List<DetectionEntity>>): @Composable () -> Unit = {
  EventsScreen(recent.value)
}
