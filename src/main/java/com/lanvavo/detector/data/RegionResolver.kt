/*
 * Turns an optional latitude/longitude into a readable place label by finding the nearest of a
 * fixed list of named anchor points by great-circle distance. describe and shortName use the same
 * nearest-anchor search and the same 600 km cutoff. describe adds the compass direction from the
 * anchor and the formatted coordinates; shortName gives only the name and distance. Both return a
 * dash when either coordinate is null.
 */
package com.lanvavo.detector.data

import com.lanvavo.detector.location.haversineKm
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object RegionResolver {

    private data class Anchor(val name: String, val lat: Double, val lon: Double)

    /**
     * Anchor coordinates are in degrees, and western longitudes are negative; list order matters
     * only for ties, where minByOrNull keeps the first match.
     */
    private val ANCHORS = listOf(
        Anchor("Калининград", 54.71, 20.45),
        Anchor("Гданьск", 54.35, 18.65),
        Anchor("Сувалки", 54.1, 22.93),
        Anchor("Вильнюс", 54.69, 25.27),
        Anchor("Рига", 56.95, 24.1),
        Anchor("Таллин", 59.43, 24.75),
        Anchor("Хельсинки", 60.17, 24.94),
        Anchor("Стокгольм", 59.33, 18.07),
        Anchor("СПб", 59.93, 30.31),
        Anchor("Севастополь", 44.62, 33.53),
        Anchor("Симферополь", 44.95, 34.1),
        Anchor("Краснодар", 45.05, 38.97),
        Anchor("Ростов-на-Дону", 47.23, 39.71),
        Anchor("Сочи", 43.59, 39.72),
        Anchor("Сухуми", 42.99, 41.0),
        Anchor("Батуми", 41.65, 41.64),
        Anchor("Стамбул", 41.01, 28.95),
        Anchor("Бухарест", 44.43, 26.1),
        Anchor("Констанца", 44.18, 28.66),
        Anchor("Мурманск", 68.97, 33.07),
        Anchor("Североморск", 69.07, 33.42),
        Anchor("Архангельск", 64.54, 40.55),
        Anchor("Тромсё", 69.65, 18.96),
        Anchor("Рованиеми", 66.5, 25.73),
        Anchor("Киркенес", 69.73, 30.05),
        Anchor("Грозный", 43.32, 45.7),
        Anchor("Махачкала", 42.98, 47.5),
        Anchor("Баку", 40.41, 49.87),
        Anchor("Тбилиси", 41.72, 44.78),
        Anchor("Астрахань", 46.35, 48.04),
        Anchor("Анкоридж", 61.22, -149.9),
        Anchor("Петропавловск-Камчатский", 53.02, 158.65),
        Anchor("Владивосток", 43.12, 131.9),
        Anchor("Южно-Сахалинск", 46.96, 142.74),
        Anchor("Саппоро", 43.06, 141.35),
        Anchor("Курилы (Итуруп)", 45.25, 148.05),
        Anchor("Москва", 55.76, 37.62),
        Anchor("Минск", 53.9, 27.57),
        Anchor("Варшава", 52.23, 21.01),
        Anchor("Рамштайн", 49.43, 7.6),
        Anchor("Брюссель", 50.85, 4.35)
    )

    fun describe(lat: Double?, lon: Double?): String {
        if (lat == null || lon == null) return "—"
        // The elvis fallback covers an empty anchor list; the winner's distance is then computed
        // again on the next line.
        val nearest = ANCHORS.minByOrNull { haversineKm(it.lat, it.lon, lat, lon) } ?: return "—"
        val d = haversineKm(nearest.lat, nearest.lon, lat, lon)
        // String.format here uses the default locale, so the decimal separator may be a comma.
        val coords = "%.2f, %.2f".format(lat, lon)
        // toInt truncates, so 599.9 km shows as ~599; exactly 600 km or more falls through to the
        // unknown-area label.
        if (d < 600) {
            val dir = compassDir(nearest.lat, nearest.lon, lat, lon)
            return "${nearest.name} (~${d.toInt()} км $dir) • $coords"
        }
        return "район неизвестен • $coords"
    }

    fun shortName(lat: Double?, lon: Double?): String {
        if (lat == null || lon == null) return "—"
        val nearest = ANCHORS.minByOrNull { haversineKm(it.lat, it.lon, lat, lon) } ?: return "—"
        val d = haversineKm(nearest.lat, nearest.lon, lat, lon)
        return if (d < 600) "${nearest.name} (~${d.toInt()} км)" else "—"
    }

    /**
     * Initial great-circle bearing from the anchor to the point, so the label says in which
     * direction the point lies as seen from the anchor.
     */
    private fun compassDir(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double): String {
        val phi1 = Math.toRadians(fromLat)
        val phi2 = Math.toRadians(toLat)
        val dLambda = Math.toRadians(toLon - fromLon)
        val y = sin(dLambda) * cos(phi2)
        val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(dLambda)
        val brng = (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
        val dirs = arrayOf("С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ")
        // Adding 22.5 centres each 45-degree sector on its label: a bearing of 350 becomes 12.5,
        // which is sector 0 (north), and 100 becomes 122.5, which is sector 2 (east).
        return dirs[(((brng + 22.5) % 360.0) / 45.0).toInt() % 8]
    }
}
