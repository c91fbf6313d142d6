/*
 * Click action that sends the captured aircraft's icao24 to onToggleFav when invoked.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Aircraft

internal class ToggleFavoriteAction(private val onToggleFav: (String) -> Unit, private val aircraft: Aircraft) : () -> Unit {
    override fun invoke() = onToggleFav(aircraft.icao24)
}
