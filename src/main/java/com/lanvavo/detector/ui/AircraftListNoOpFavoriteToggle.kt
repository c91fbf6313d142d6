/*
 * Accepts a favourite-toggle string and does nothing with it.
 */
package com.lanvavo.detector.ui

internal class AircraftListNoOpFavoriteToggle : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
