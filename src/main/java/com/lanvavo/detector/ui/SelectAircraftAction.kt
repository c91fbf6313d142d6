/*
 * Click action that passes the captured aircraft's icao24 to onAircraft when invoked.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Aircraft

internal class SelectAircraftAction(private val onAircraft: (String) -> Unit, private val aircraft: Aircraft) : () -> Unit {
    override fun invoke() = onAircraft(aircraft.icao24)
}
