package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.DetectorApp

/**
 * Same write as saveQuietHoursFromStartSlider, so either one stores both hours together.
 */
internal suspend fun saveQuietHoursFromEndSlider(app: DetectorApp, startState: MutableState<Float>, endState: MutableState<Float>) {
    // Both values are truncated, so 6.99f is stored as hour 6.
    app.prefs.setQuietHours(startState.value.toInt(), endState.value.toInt())
}
