/*
 * Accepts a string and discards it; nothing happens on each call.
 */
package com.lanvavo.detector.ui

internal object IgnoreSpeedUnitChange : (String) -> Unit {
    override fun invoke(text: String) { }
}
