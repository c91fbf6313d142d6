/*
 * Turns ICAO codes into readable airport or air-base descriptions from a fixed list held in
 * memory. The list is indexed once by code into `byIcao` when the object is first used, and
 * nothing changes it afterwards, so calls need no set order. `lookup` normalizes the code before
 * reading the map, and `describe` builds its text on top of `lookup`, falling back to the code
 * itself when nothing matches.
 */
package com.lanvavo.detector.data

/**
 * Встроенная небольшая база аэропортов/военных баз. ICAO → имя, страна и
 * координаты (приближённые, с точностью до сотых градуса).
 */
object AirportDatabase {

    /**
     * Coordinates are decimal degrees, with west longitudes negative (BIKF is at -22.61). `icao`
     * must be uppercase with no spaces, because `lookup` trims and uppercases the input before
     * matching it against this key.
     */
    data class Airport(val icao: String, val name: String, val country: String, val lat: Double, val lon: Double)

    /** ICAO → человекочитаемое описание. Неизвестный код остаётся самим ICAO. */
    fun describe(icao: String?): String {
        /**
         * Null, empty or whitespace-only input returns this fixed text and never reaches the map.
         */
        if (icao.isNullOrBlank()) return "неизвестно"
        /**
         * `icao` is smart-cast to non-null here. Because `lookup` trims and uppercases, " epwa "
         * still finds EPWA.
         */
        val a = lookup(icao)
        /**
         * For example, "epwa" gives "Варшава-Шопен (EPWA, Польша)". An unknown "xxxx" gives
         * "XXXX", since the fallback only uppercases the raw argument and does not trim it.
         */
        return if (a != null) "${a.name} (${a.icao}, ${a.country})" else icao.uppercase()
    }

    /** Запись по ICAO или null. */
    fun lookup(icao: String?): Airport? = icao?.trim()?.uppercase()?.let { byIcao[it] }

    /**
     * `associateBy` keeps the last element when two share a key. Every code in this list is
     * distinct, so the map holds exactly one entry per listed airport, and the uppercase keys
     * match what `lookup` produces.
     */
    private val byIcao: Map<String, Airport> = listOf(
        // ===================== Польша =====================
        Airport("EPKS", "Кросно", "Польша", 49.65, 21.87),
        Airport("EPMI", "Миньск-Мазовецки", "Польша", 52.2, 21.66),
        Airport("EPLK", "Ласк (Łask AB)", "Польша", 51.55, 19.18),
        Airport("EPPW", "Повидз (Powidz AB)", "Польша", 52.38, 17.85),
        Airport("EPWA", "Варшава-Шопен", "Польша", 52.17, 20.97),
        Airport("EPGD", "Гданьск", "Польша", 54.38, 18.47),
        // ===================== Румыния =====================
        Airport("LROP", "Бухарест-Отопени", "Румыния", 44.57, 26.1),
        Airport("LRCK", "Констанца (Михаил-Когэлничану)", "Румыния", 44.36, 28.49),
        // ===================== Болгария/Греция/Турция =====
        Airport("LBSF", "София", "Болгария", 42.69, 23.41),
        Airport("LGTS", "Салоники", "Греция", 40.52, 22.97),
        Airport("LTAG", "Инджирлик (Incirlik AB)", "Турция", 37.0, 35.43),
        // ===================== Скандинавия/Финляндия ======
        Airport("ENGM", "Осло-Гардермуэн", "Норвегия", 60.19, 11.1),
        Airport("ENOL", "Эрланд (Ørland)", "Норвегия", 63.7, 9.61),
        Airport("ENEV", "Эвенес", "Норвегия", 68.49, 16.68),
        Airport("EFRO", "Рованиеми", "Финляндия", 66.56, 25.83),
        Airport("EFPI", "Пирккала (Тампере)", "Финляндия", 61.42, 23.62),
        // ===================== Прибалтика =================
        Airport("EETN", "Таллин (Эмари рядом)", "Эстония", 59.41, 24.83),
        Airport("EEEI", "Эмари (Ämari AB)", "Эстония", 59.26, 24.21),
        Airport("EVLA", "Лиелварде", "Латвия", 56.72, 24.85),
        Airport("EYSA", "Шяуляй (Šiauliai AB)", "Литва", 55.89, 23.4),
        // ===================== Россия =====================
        Airport("UMKK", "Калининград (Храброво)", "Россия", 54.89, 20.59),
        Airport("UUEE", "Москва-Шереметьево", "Россия", 55.97, 37.41),
        Airport("UUDD", "Москва-Домодедово", "Россия", 55.41, 37.9),
        Airport("ULLI", "Санкт-Петербург (Пулково)", "Россия", 59.8, 30.26),
        // ===================== Италия =====================
        Airport("LICZ", "Сигонелла (NAS Sigonella)", "Италия", 37.4, 14.92),
        Airport("LIPA", "Авиано (Aviano AB)", "Италия", 46.03, 12.6),
        // ===================== Исландия ===================
        Airport("BIKF", "Кеблавик", "Исландия", 63.99, -22.61),
        // ===================== Британия ===================
        Airport("EGUN", "RAF Милденхолл", "Великобритания", 52.36, 0.49),
        Airport("EGUL", "RAF Лейкенхит", "Великобритания", 52.41, 0.56),
        Airport("EGVN", "RAF Брайз-Нортон", "Великобритания", 51.75, -1.58),
        Airport("EGQS", "RAF Лоссимут", "Великобритания", 57.71, -3.34),
        // ===================== Германия ===================
        Airport("ETAR", "Рамштайн (Ramstein AB)", "Германия", 49.43, 7.6),
        Airport("ETAD", "Шпангдалем (Spangdahlem AB)", "Германия", 49.97, 6.69),
        // ===================== Нидерланды =================
        Airport("EHLW", "Леуварден", "Нидерланды", 53.23, 5.76),
        Airport("EHVK", "Волкель (Volkel AB)", "Нидерланды", 51.66, 5.71),
        // ===================== Дания ======================
        Airport("EKYT", "Ольборг", "Дания", 57.09, 9.85),
        // ===================== США (базы) =================
        Airport("KDOV", "Довер (Dover AFB)", "США", 39.13, -75.47),
        Airport("KCHS", "Чарлстон (Charleston AFB)", "США", 32.9, -80.04),
        Airport("KADW", "Эндрюс (JB Andrews)", "США", 38.81, -76.87),
        // ===================== Мальта/Греция ==============
        Airport("LMML", "Мальта (Лука)", "Мальта", 35.86, 14.48),
        Airport("LGSA", "Ханья (Крит)", "Греция", 35.53, 24.15),
        // ===================== Прочие ======================
        Airport("EYVI", "Вильнюс", "Литва", 54.63, 25.29),
        Airport("EVRA", "Рига", "Латвия", 56.92, 23.97),
    ).associateBy { it.icao }
}
