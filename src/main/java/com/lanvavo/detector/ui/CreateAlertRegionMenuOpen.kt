package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

// Opens the region drop-down menu of the alert form.
private class CreateAlertRegionMenuOpen(
    private val regionMenuState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only opens the menu; this never sets the state back to false.
     */
    override fun invoke() {
        regionMenuState.value = true
    }
}
