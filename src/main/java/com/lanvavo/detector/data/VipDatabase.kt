/*
 * Looks up aircraft profiles offline by ICAO24 address in a fixed in-memory map. classify trims
 * and uppercases its input before the lookup, so a stored key matches only if it is already
 * uppercase with no surrounding spaces. all returns the map's values, with equal profiles merged
 * into one.
 */
package com.lanvavo.detector.data

/**
 * Локальный (офлайн) справочник VIP/гос. бортов по конкретному
 * адресу ICAO24.
 */
object VipDatabase {
    /**
     * One directory entry. Because it is a data class, two profiles are equal when all five fields
     * match, and all() relies on that to drop repeats.
     */
    data class VipProfile(
        val operator: String,
        val aircraftType: String,
        val tail: String,
        val country: String,
        val role: String,
    )

    /**
     * Keys must be in normalized form, because classify never returns a key that has lowercase
     * letters or surrounding spaces. For example, " adfef8 " becomes "ADFEF8" and finds the
     * matching entry.
     */
    private val byIcao: Map<String, VipProfile> = mapOf(
        "152122" to VipProfile("Россия (СЛО)", "Ил-96-300ПУ", "RA-96012", "Россия",
            "Госуправление / VIP"),
        "152124" to VipProfile("Россия (СЛО)", "Ил-96-300ПУ", "RA-96016", "Россия",
            "Госуправление / VIP"),
        "ADFEF8" to VipProfile("USAF (VC-25A)", "Boeing 747-200B (VC-25A)", "82-8000 «Air Force One»",
            "США", "Президент США"),
        "ADFEF9" to VipProfile("USAF (VC-25A)", "Boeing 747-200B (VC-25A)", "92-9000 «Air Force One»",
            "США", "Президент США"),
        "43C7B6" to VipProfile("RAF 32 Sqn", "BAe 146 CC.2", "ZE700",
            "Великобритания", "RAF VIP (Royal Family / PM)"),
        "A835AF" to VipProfile("Иван Петров (предположительно)", "Gulfstream G650ER", "N628TS",
            "США", "Бизнес-джет (CEO Tesla/SpaceX)"),
        "A4F32C" to VipProfile("Анна Смирнова (предположительно)", "Dassault Falcon 7X", "N898TS",
            "США", "Селебрити-джет"),
        "A0A0A0" to VipProfile("Пётр Сидоров (Cascade Investment)", "Bombardier Global 5000", "N887WM (пример)",
            "США", "Бизнес-джет"),
        "3F1234" to VipProfile("Luftwaffe Bundespolizei", "Airbus A350-900 ACJ", "10+01 «Konrad Adenauer»",
            "Германия", "Канцлер ФРГ"),
        "F-RAFA" to VipProfile("Armée de l'Air (ETEC 65)", "Airbus A330-200", "F-RARF",
            "Франция", "Президент Франции"),
    )

    /** Опознать борт по ICAO24 (без учёта регистра). null = неизвестный борт. */
    fun classify(icao24: String?): VipProfile? =
        icao24?.trim()?.uppercase()?.let { byIcao[it] }

    /** Все профили без повторов. */
    fun all(): List<VipProfile> = byIcao.values.toList().distinct()
}
