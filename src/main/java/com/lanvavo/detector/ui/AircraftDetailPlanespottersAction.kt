/*
 * Click action for the detail screen's photo-search button. It builds a search URL from the
 * aircraft's icao24 and hands it to whatever activity handles ACTION_VIEW.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import com.lanvavo.detector.data.Aircraft

/**
 * Implements () -> Unit, so an instance can be passed directly as an IconButton onClick.
 */
internal class AircraftDetailPlanespottersAction(
    private val aircraft: Aircraft,
    private val rowScope: RowScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The icao24 is inserted into the search query unencoded.
        val hex = aircraft.icao24
        val url = "https://www.planespotters.net/photo/search?icao=$hex"
        // If no activity can open the link, the failure is swallowed and the tap does nothing.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
