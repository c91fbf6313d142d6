package com.lanvavo.detector.data

import com.lanvavo.detector.data.AircraftTypeProfile.ThreatLevel

/**
 * Технические справки по типам военных ВС, выбираемые по префиксу позывного (те же префиксы,
 * что в MilitaryDatabase.CALLSIGN_PATTERNS).
 */
object AircraftTypeCatalogue {

    private val GLOBAL_HAWK = AircraftTypeProfile("RQ-4 Global Hawk", "Стратегический разведывательный БЛА",
        "Высотный беспилотник дальней разведки", "0 (оператор на земле)", "18 000", "22 000", "США", "с 1998", ThreatLevel.CRITICAL)
    private val U2 = AircraftTypeProfile("U-2 Dragon Lady", "Высотный разведчик",
        "Одноместный самолёт высотной разведки", "1", "21 000", "10 000", "США", "с 1955", ThreatLevel.HIGH)
    private val RC135 = AircraftTypeProfile("RC-135 Rivet Joint", "Радиоэлектронная разведка",
        "Самолёт радиотехнической разведки на базе C-135", "27–32", "15 000", "6 500", "США", "с 1964", ThreatLevel.CRITICAL)
    private val B52 = AircraftTypeProfile("B-52 Stratofortress", "Стратегический бомбардировщик",
        "Тяжёлый дальний бомбардировщик", "5", "15 000", "14 000", "США", "с 1955", ThreatLevel.CRITICAL)
    private val E3 = AircraftTypeProfile("E-3A Sentry", "ДРЛО и управление",
        "Самолёт дальнего радиолокационного обнаружения (AWACS)", "13–19", "12 500", "7 400", "НАТО", "с 1977", ThreatLevel.HIGH)
    private val KC135 = AircraftTypeProfile("KC-135 Stratotanker", "Заправщик",
        "Самолёт-заправщик", "3", "15 000", "5 600", "США", "с 1957", ThreatLevel.MEDIUM)
    private val KC46 = AircraftTypeProfile("KC-46 Pegasus", "Заправщик",
        "Самолёт-заправщик на базе Boeing 767", "3", "12 000", "12 200", "США", "с 2019", ThreatLevel.MEDIUM)
    private val P8 = AircraftTypeProfile("P-8 Poseidon", "Морской патрульный",
        "Противолодочный и морской разведывательный самолёт", "9", "12 500", "7 500", "США", "с 2013", ThreatLevel.HIGH)
    private val C17 = AircraftTypeProfile("C-17 Globemaster III", "Военный транспорт",
        "Тяжёлый военно-транспортный самолёт", "3", "13 700", "4 500", "США", "с 1995", ThreatLevel.LOW)
    private val A400M = AircraftTypeProfile("A400M Atlas", "Военный транспорт",
        "Военно-транспортный самолёт", "3–4", "11 300", "8 700", "Великобритания", "с 2013", ThreatLevel.LOW)
    private val F22 = AircraftTypeProfile("F-22 Raptor", "Истребитель",
        "Истребитель пятого поколения", "1", "19 800", "3 000", "США", "с 2005", ThreatLevel.HIGH)
    private val F15 = AircraftTypeProfile("F-15/F-16", "Истребитель",
        "Многоцелевой истребитель", "1–2", "18 000", "3 900", "США", "с 1976", ThreatLevel.HIGH)
    private val AC130 = AircraftTypeProfile("AC-130 Gunship", "Огневая поддержка / спецоперации",
        "Самолёт огневой поддержки на базе C-130", "13", "9 000", "4 000", "США", "с 1968", ThreatLevel.HIGH)

    /** Longer prefixes come first where one starts another. */
    private val BY_PREFIX: List<Pair<String, AircraftTypeProfile>> = listOf(
        "FORTE" to GLOBAL_HAWK, "QID" to GLOBAL_HAWK,
        "DRAGON" to U2,
        "COBRA" to RC135,
        "DOOM" to B52, "BISON" to B52,
        "NATO" to E3, "MAGIC" to E3,
        "HOMER" to KC135, "PETRO" to KC135, "MOOSE" to KC46,
        "RANGER" to P8, "CONVOY" to P8,
        "RCH" to C17, "REACH" to C17, "ASCOT" to A400M,
        "MAGMA" to F22, "CRUSR" to F15, "CHAOS" to F15,
        "IRON" to AC130,
    )

    /** Профиль по позывному; null, если префикс неизвестен или позывного нет. */
    fun byCallsign(callsign: String?): AircraftTypeProfile? {
        val cs = callsign?.trim()?.uppercase() ?: return null
        if (cs.isEmpty()) return null
        return BY_PREFIX.firstOrNull { cs.startsWith(it.first) }?.second
    }
}
