/*
 * Resolves free-text region names to rough map coordinates. It tries an exact match on the trimmed
 * text first. It then falls back to a case-insensitive substring match in either direction over
 * the table below. It returns null when nothing matches, so callers must handle regions with no
 * coordinates.
 */
package com.lanvavo.detector.data

/**
 * Грубые координаты центров регионов для привязки тревог на карте
 * по названию региона.
 */
object AlertsRegionGeo {
    data class GeoPoint(val lat: Double, val lon: Double)

    /**
     * Null, empty or whitespace-only text returns null before any matching is tried.
     */
    fun lookup(regionText: String?): GeoPoint? {
        if (regionText.isNullOrBlank()) return null
        val key = regionText.trim()
        /**
         * The exact match is case-sensitive and uses the trimmed text, so " Курск " hits the Курск
         * key directly.
         */
        MAP[key]?.let { return it }
        /**
         * The fallback returns the first entry, in the map's insertion order, whose key contains
         * the text or is contained in it. For example, "Курская область" contains "Курск", which
         * comes before "Курская" and wins. A short key such as РФ matches any text containing it.
         */
        for ((k, v) in MAP) {
            if (key.contains(k, ignoreCase = true) || k.contains(key, ignoreCase = true)) {
                return v
            }
        }
        return null
    }

    /**
     * Several spellings (city name, adjective form, ё or е) map to the same point so that each
     * resolves. Entry order decides which key the fallback scan finds first.
     */
    private val MAP: Map<String, GeoPoint> = mapOf(
        "Белгород" to GeoPoint(50.6, 36.59),
        "Белгородская" to GeoPoint(50.6, 36.59),
        "Курск" to GeoPoint(51.73, 36.18),
        "Курская" to GeoPoint(51.73, 36.18),
        "Брянск" to GeoPoint(53.24, 34.36),
        "Воронеж" to GeoPoint(51.66, 39.20),
        "Тула" to GeoPoint(54.20, 37.62),
        "Калуга" to GeoPoint(54.51, 36.25),
        "Орёл" to GeoPoint(52.97, 36.07),
        "Орел" to GeoPoint(52.97, 36.07),
        "Липецк" to GeoPoint(52.61, 39.59),
        "Тамбов" to GeoPoint(52.72, 41.45),
        "Рязань" to GeoPoint(54.62, 39.74),
        "Смоленск" to GeoPoint(54.78, 32.05),
        "Москва" to GeoPoint(55.76, 37.62),
        "Московская" to GeoPoint(55.76, 37.62),
        "Псков" to GeoPoint(57.82, 28.34),
        "Ленинградская" to GeoPoint(59.94, 30.31),
        "Санкт-Петербург" to GeoPoint(59.94, 30.31),
        "Петербург" to GeoPoint(59.94, 30.31),
        "Тверская" to GeoPoint(56.86, 35.92),
        "Ростов" to GeoPoint(47.23, 39.71),
        "Краснодар" to GeoPoint(45.05, 38.97),
        "Крым" to GeoPoint(45.00, 34.00),
        "Севастополь" to GeoPoint(44.62, 33.53),
        "Адыгея" to GeoPoint(44.61, 40.10),
        "Ставрополь" to GeoPoint(45.04, 41.97),
        "Нижегородская" to GeoPoint(56.30, 43.93),
        "Самарская" to GeoPoint(53.20, 50.15),
        "Саратовская" to GeoPoint(51.53, 46.03),
        "Татарстан" to GeoPoint(55.79, 49.12),
        "Башкортостан" to GeoPoint(54.74, 55.97),
        "Волгоград" to GeoPoint(48.71, 44.51),
        "Астрахань" to GeoPoint(46.35, 48.04),
        "Калининград" to GeoPoint(54.71, 20.45),
        "Мурманск" to GeoPoint(68.97, 33.07),
        "Архангельск" to GeoPoint(64.54, 40.55),
        "Свердловская" to GeoPoint(56.84, 60.61),
        "Челябинск" to GeoPoint(55.16, 61.40),
        "Новосибирск" to GeoPoint(55.04, 82.93),
        "Чёрное море" to GeoPoint(43.5, 34.5),
        "Балтика" to GeoPoint(56.0, 19.0),
        "РФ" to GeoPoint(60.0, 50.0),
    )
}
