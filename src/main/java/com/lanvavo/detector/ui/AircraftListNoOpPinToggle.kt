/*
 * Accepts a pin-toggle string and does nothing with it.
 */
package com.lanvavo.detector.ui

internal class AircraftListNoOpPinToggle : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
