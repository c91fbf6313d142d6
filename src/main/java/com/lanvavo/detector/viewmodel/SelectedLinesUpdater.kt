/*
 * Sets which lines are selected by writing a copied _state.value that holds the new set.
 */
package com.lanvavo.detector.viewmodel

internal suspend fun DetectorViewModel.selectedLinesUpdater(selectedLines: Set<String>) {
    // Replaces the whole selection set; every other state field is kept as is.
    _state.value = _state.value.copy(selectedLines = selectedLines)
}
