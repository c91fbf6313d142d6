/*
 * Builds a plain-text description of one aircraft and offers it through the system share chooser.
 * Callsign, type profile, altitude and coordinates are appended only when present, while the
 * uppercased ICAO24 and the closing line are always included.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.RowScope
import com.lanvavo.detector.data.Aircraft
import java.util.Locale

internal class AircraftDetailShareAction(
    private val rowScope: RowScope,
    private val aircraft: Aircraft,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val combined = buildString {
            append("Военный борт")
            aircraft.callsign?.let { cs ->
                append(" $cs")
            }
            aircraft.typeProfile?.let { profile ->
                append(" (${profile.typeName}, ${profile.role})")
            }
            append(", ICAO24=${aircraft.icao24.uppercase(Locale.ROOT)}")
            // Altitude becomes a flight-level figure by dividing feet by 100, so with integer feet
            // 35250 gives FL352.
            aircraft.altitudeFeet?.let { alt ->
                append(", FL${alt / 100}")
            }
            // Coordinates appear only when both are present, rounded to three decimals with a
            // decimal point whatever the locale, so the comma only separates them.
            if (aircraft.latitude != null && aircraft.longitude != null) {
                append(", coords %.3f,%.3f".format(Locale.ROOT, aircraft.latitude, aircraft.longitude))
            }
            append("\nДетектор летающих кабачков")
        }

        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, combined)
        }
        // Any exception from launching the chooser is discarded, so a failed launch shows nothing
        // instead of crashing.
        runCatching {
            context.startActivity(Intent.createChooser(send, "Поделиться"))
        }
    }
}
