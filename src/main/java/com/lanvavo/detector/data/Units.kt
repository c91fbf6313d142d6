/*
 * Formats optional metric readings as display strings, printing a dash for null.
 */
package com.lanvavo.detector.data

import kotlin.math.roundToInt

object Units {
    fun altitude(meters: Double?, metric: Boolean): String {
        if (meters == null) return "—"
        return if (metric) "${meters.roundToInt()} м"
        else {
            // Flight level is feet divided by 100 and rounded, so 1000 m is 3281 ft and is shown
            // as "FL33 (3281 фт)".
            val ft = meters * 3.28084
            "FL${(ft / 100).roundToInt()} (${ft.roundToInt()} фт)"
        }
    }

    fun altitudeShort(meters: Double?, metric: Boolean): String {
        if (meters == null) return "—"
        return if (metric) "${meters.roundToInt()} м" else "FL${((meters * 3.28084) / 100).roundToInt()}"
    }

    /**
     * Any unit other than "kts" or "mph" falls back to km/h, so 100 m/s gives "360 км/ч".
     */
    fun speed(ms: Double?, unit: String): String {
        if (ms == null) return "—"
        return when (unit) {
            "kts" -> "${(ms * 1.94384).roundToInt()} уз"
            "mph" -> "${(ms * 2.23694).roundToInt()} mph"
            else -> "${(ms * 3.6).roundToInt()} км/ч"
        }
    }
}
