/*
 * Drone categories, each with a stored id, a display title and an emoji; byId resolves a stored id
 * back to its category.
 */
package com.lanvavo.detector.data

enum class DroneType(val id: String, val title: String, val emoji: String) {
    FPV("fpv", "FPV-дрон", "🛸"),
    WING("wing", "Ударное крыло", "🛩️"),
    MAVIC("mavic", "Мавик / коптер", "🚁"),
    ROCKET("rocket", "Ракета", "🚀"),
    UNKNOWN("unknown", "Неопознано", "❓");

    companion object {
        /**
         * A null or unmatched id returns UNKNOWN instead of failing.
         */
        fun byId(id: String?): DroneType = entries.firstOrNull { it.id == id } ?: UNKNOWN
        val pickList = listOf(FPV, WING, MAVIC, ROCKET, UNKNOWN)
    }
}
