/*
 * Maps a transponder squawk code, or a vertical rate in metres per second, to an optional alert
 * with a severity level, a title and a description. Both functions return null when nothing is
 * notable, and they share no state.
 */
package com.lanvavo.detector.data

object SquawkAnalyzer {

    enum class Level { NORMAL, INTERESTING, EMERGENCY }

    data class SquawkAlert(
        val code: String,
        val level: Level,
        val title: String,
        val description: String
    )

    /**
     * The input is trimmed first. Anything that is not four octal digits returns null, such as
     * "7800" or "770". A valid code that is missing from the table also returns null.
     */
    fun analyze(squawk: String?): SquawkAlert? {
        // A squawk code is exactly four octal digits
        val code = squawk?.trim()?.takeIf { it.length == 4 && it.all { c -> c in '0'..'7' } } ?: return null
        return when (code) {
            "7700" -> SquawkAlert(code, Level.EMERGENCY, "🆘 Аварийная ситуация",
                "Mayday / Pan-Pan. Любая критическая ситуация на борту: пожар, проблема с двигателем, медицина и т.д.")
            "7600" -> SquawkAlert(code, Level.EMERGENCY, "📻 Потеря радиосвязи",
                "Радио-отказ. Самолёт следует процедурам потери связи (lost comm) — лётный план неизменен.")
            "7500" -> SquawkAlert(code, Level.EMERGENCY, "⚠ Угон / Hijacking",
                "Международный код unlawful interference. Экипаж сообщает о попытке захвата воздушного судна.")
            "7777" -> SquawkAlert(code, Level.INTERESTING, "🪖 Военный перехват (NATO)",
                "В ряде стран — индикация военного полёта перехвата.")
            "4444" -> SquawkAlert(code, Level.INTERESTING, "🛡 Спецоперационная миссия",
                "Нестандартный код, иногда у спецоперационных бортов.")
            "1206" -> SquawkAlert(code, Level.INTERESTING, "✈ Военные учения (USAF)",
                "Часто используется истребителями USAF на тренировочных вылетах.")
            else -> null
        }
    }

    /**
     * Only a descent steeper than 4500 fpm raises an alert. For example, -25 m/s gives about -4921
     * fpm and an EMERGENCY alert tagged "VS" in place of a squawk code. Climbs, gentle descents
     * and null give null.
     */
    fun analyzeVerticalRate(verticalRateMs: Double?): SquawkAlert? {
        if (verticalRateMs == null) return null
        // m/s to feet per minute
        val fpm = verticalRateMs * 196.85
        return when {
            fpm < -4500 -> SquawkAlert("VS", Level.EMERGENCY, "📉 Резкое снижение",
                "Vertical Rate ${fpm.toInt()} fpm — нештатно. Может быть экстренное снижение или сильная турбулентность.")
            else -> null
        }
    }
}
