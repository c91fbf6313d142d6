/*
 * Truncates both slider floats toward zero and stores them together, so 22.7 and 6.2 become 22 and
 * 6.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.DetectorApp

internal suspend fun saveQuietHoursFromStartSlider(app: DetectorApp, startState: MutableState<Float>, endState: MutableState<Float>) {
    app.prefs.setQuietHours(startState.value.toInt(), endState.value.toInt())
}
