/*
 * Accepts a sort-change string and does nothing with it.
 */
package com.lanvavo.detector.ui

internal class AircraftListNoOpSortChange : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
