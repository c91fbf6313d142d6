/*
 * Swaps in a new geozone, copying every other state field unchanged.
 */
package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.data.UserPrefsStore

internal suspend fun DetectorViewModel.geozoneUpdater(geozone: UserPrefsStore.Geozone) {
    _state.value = _state.value.copy(geozone = geozone)
}
