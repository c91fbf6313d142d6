/*
 * Fixed bounding-box regions for selecting an area, kept in one list that byId searches. Apart
 * from WHOLE_BORDER, the boxes do not overlap one another.
 */
package com.lanvavo.detector.data

object RegionPresets {
    val BALTIC = Region(
        id = "baltic",
        title = "Балтика и Калининград",
        description = "Балтийское море, Польша, страны Балтии, Финский залив",
        minLat = 53.5,
        maxLat = 61.0,
        minLon = 17.0,
        maxLon = 30.5
    )

    val BLACK_SEA = Region(
        id = "black_sea",
        title = "Чёрное море",
        description = "Чёрное море, Крым, Румыния, Турция, Грузия",
        minLat = 40.0,
        maxLat = 47.5,
        minLon = 27.0,
        maxLon = 42.0
    )

    val BARENTS = Region(
        id = "barents",
        title = "Баренцево море и Кольский п-ов",
        description = "Заполярье, Норвегия, Финляндия, Мурманская обл.",
        minLat = 67.0,
        maxLat = 75.0,
        minLon = 15.0,
        maxLon = 45.0
    )

    val FAR_EAST = Region(
        id = "far_east",
        title = "Дальний Восток",
        description = "Японское море, Камчатка, Аляска, Сахалин",
        minLat = 40.0,
        maxLat = 62.0,
        minLon = 130.0,
        maxLon = 180.0
    )

    val CASPIAN = Region(
        id = "caspian",
        title = "Каспий и Кавказ",
        description = "Каспийское море, Закавказье, Иран",
        minLat = 36.0,
        maxLat = 47.0,
        minLon = 44.0,
        maxLon = 58.0
    )

    /**
     * This box contains every other preset, since its latitude range is 35 to 80 and its longitude
     * range is 15 to 180. Its center works out to 57.5, 97.5.
     */
    val WHOLE_BORDER = Region(
        id = "whole",
        title = "Все границы РФ",
        description = "Расширенный bbox вокруг РФ — много данных, медленно",
        minLat = 35.0,
        maxLat = 80.0,
        minLon = 15.0,
        maxLon = 180.0
    )

    /**
     * byId searches this list in this order. Each id here is distinct, so at most one preset
     * matches.
     */
    val ALL = listOf(BALTIC, BLACK_SEA, BARENTS, FAR_EAST, CASPIAN, WHOLE_BORDER)

    /**
     * Unlike DroneType.byId, an unknown id falls back to BALTIC, so callers always get a usable
     * region.
     */
    fun byId(id: String) = ALL.find { it.id == id } ?: BALTIC
}
