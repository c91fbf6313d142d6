package com.lanvavo.detector.ui

/**
 * Фильтр отображения отметок на карте.
 *
 * @property label подпись сегмента в UI
 */
enum class MapFilter(val label: String) {
    /**
     * Declaration order sets ordinal and entries order; ALL is first, ordinal 0.
     */
    ALL("Все"), MILITARY("Военные"), CRITICAL("\uD83D\uDEA8 CRIT"), CIVIL("Гражд.")
}
