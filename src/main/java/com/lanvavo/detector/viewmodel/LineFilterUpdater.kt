/*
 * Writes the line filter text into the view model state by replacing _state.value with a copy.
 */
package com.lanvavo.detector.viewmodel

internal suspend fun DetectorViewModel.lineFilterUpdater(lineFilter: String) {
    // Stores the filter text as given, with no trimming and no refresh.
    _state.value = _state.value.copy(lineFilter = lineFilter)
}
