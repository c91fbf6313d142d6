/*
 * Click action that sends the captured aircraft's icao24 to onTogglePin when invoked.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Aircraft

internal class TogglePinAction(private val onTogglePin: (String) -> Unit, private val aircraft: Aircraft) : () -> Unit {
    override fun invoke() = onTogglePin(aircraft.icao24)
}
