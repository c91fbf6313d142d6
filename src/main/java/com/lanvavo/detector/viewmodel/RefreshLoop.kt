package com.lanvavo.detector.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Stores the flag and, while it is on, refreshes once a minute until the scope is cancelled.
internal suspend fun DetectorViewModel.refreshLoop(enabled: Boolean, scope: CoroutineScope) {
    _state.value = _state.value.copy(autoRefreshInApp = enabled)
    if (!enabled) return
    while (scope.isActive) {
        // Waits before each refresh, so switching on refreshes first after sixty seconds.
        delay(60_000L)
        refresh()
    }
}
