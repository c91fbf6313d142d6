/*
 * Turns the 10 km proximity display on or off by replacing _state.value with a copy.
 */
package com.lanvavo.detector.viewmodel

internal suspend fun DetectorViewModel.proximity10kmUpdater(enabled: Boolean) {
    // Only the 10 km proximity flag changes, and no refresh follows.
    _state.value = _state.value.copy(showProximity10km = enabled)
}
