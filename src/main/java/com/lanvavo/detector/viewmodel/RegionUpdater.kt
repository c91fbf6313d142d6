package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.data.RegionPresets

// Only a change of region id updates the state and triggers a refresh.
internal suspend fun DetectorViewModel.regionUpdater(regionId: String) {
    val target = RegionPresets.byId(regionId)
    // Compares the looked-up preset's id, not the raw regionId argument.
    if (_state.value.region.id != target.id) {
        _state.value = _state.value.copy(region = target)
        refresh()
    }
}
