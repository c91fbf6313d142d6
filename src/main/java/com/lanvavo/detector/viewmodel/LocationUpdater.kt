/*
 * Writes a location's coordinates into the view model's state.
 */
package com.lanvavo.detector.viewmodel

import android.location.Location

internal suspend fun DetectorViewModel.locationUpdater(location: Location?) {
    // Null leaves the previous coordinates in place.
    if (location != null) {
        _state.value = _state.value.copy(
            userLat = location.latitude,
            userLon = location.longitude
        )
    }
}
