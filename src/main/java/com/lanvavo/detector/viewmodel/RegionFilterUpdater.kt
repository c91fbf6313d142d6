/*
 * Switches filtering by region on or off by writing a copied _state.value.
 */
package com.lanvavo.detector.viewmodel

internal suspend fun DetectorViewModel.regionFilterUpdater(enabled: Boolean) {
    // Only the region filter flag changes; data is not fetched again.
    _state.value = _state.value.copy(filterByRegion = enabled)
}
