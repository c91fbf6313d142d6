/*
 * Maps an aircraft to its icao24 string, usable as a list key.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Aircraft

internal object AircraftIcao24Selector : (Aircraft) -> String {
    override fun invoke(it: Aircraft): String = it.icao24
}
