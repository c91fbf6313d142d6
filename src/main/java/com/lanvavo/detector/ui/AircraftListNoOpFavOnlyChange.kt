/*
 * Accepts the favourites-only flag and does nothing with it.
 */
package com.lanvavo.detector.ui

internal class AircraftListNoOpFavOnlyChange : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = Unit
}
