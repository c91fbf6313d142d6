/*
 * Classifies an aircraft as military from its ICAO24 address and callsign, using two fixed tables
 * kept in this object. classify tries three steps in order: an inclusive hex-range match on the
 * parsed address, the RemoteHexDatabase lookup, and a callsign prefix match. It returns the first
 * hit, or null when none applies. Hex-range hits carry HIGH confidence and callsign hits MEDIUM,
 * and each carries a reason string built from the matching entry. Both tables are scanned with
 * find, so list order decides which entry wins when several match.
 */
package com.lanvavo.detector.data

object MilitaryDatabase {

    /**
     * One block of 24-bit ICAO addresses mapped to display labels for country, operator and likely
     * aircraft type.
     */
    data class HexRange(
        val from: Long,
        val to: Long,
        val country: String,
        val operator: String,
        val typeHint: String,
    ) {
        /**
         * Both ends are inclusive. For example, 0x4D0220..0x4D023F covers 32 addresses, including
         * 0x4D0220 and 0x4D023F themselves.
         */
        fun contains(icao24: Long) = icao24 in from..to
    }

    /**
     * The prefix is compared against a callsign that has already been trimmed and uppercased, so a
     * prefix only matches if it is written in uppercase.
     */
    data class CallsignPattern(
        val prefix: String,
        val country: String,
        val operator: String,
        val typeHint: String,
    )

    /**
     * classify takes the first range whose contains() is true, so when ranges overlap, the one
     * listed earlier supplies the labels.
     */
    val HEX_RANGES = listOf(
        // USA Military — general
        HexRange(0xADF7C8L, 0xAFFFFF, "США", "US Air Force / Navy / Army", "военный (общий)"),
        HexRange(0xAE0000L, 0xAFFFFF, "США", "US Military", "военный"),
        // UK Royal Air Force
        HexRange(0x43C000L, 0x43FFFF, "Великобритания", "Royal Air Force", "военный"),
        // Germany Luftwaffe
        HexRange(0x3EA000L, 0x3EBFFF, "Германия", "Luftwaffe", "военный"),
        // France Armée de l'Air
        HexRange(0x3B7000L, 0x3B7FFF, "Франция", "Armée de l'Air", "военный"),
        // Italy AM
        HexRange(0x33FF00L, 0x33FFFF, "Италия", "Aeronautica Militare", "военный"),
        // Poland Siły Powietrzne
        HexRange(0x489000L, 0x489FFF, "Польша", "Siły Powietrzne", "военный"),
        // Norway Luftforsvaret
        HexRange(0x478100L, 0x4781FF, "Норвегия", "Luftforsvaret", "военный"),
        // Sweden Flygvapnet
        HexRange(0x4AC000L, 0x4AC1FF, "Швеция", "Flygvapnet", "военный"),
        // Finland Ilmavoimat
        HexRange(0x460000L, 0x4601FF, "Финляндия", "Ilmavoimat", "военный"),
        // Denmark Flyvevåbnet
        HexRange(0x458100L, 0x4581FF, "Дания", "Flyvevåbnet", "военный"),
        // Netherlands Koninklijke Luchtmacht
        HexRange(0x484000L, 0x4841FF, "Нидерланды", "Koninklijke Luchtmacht", "военный"),
        // Turkey THK
        HexRange(0x4B8200L, 0x4B83FF, "Турция", "Türk Hava Kuvvetleri", "военный"),
        // Canada RCAF
        HexRange(0xC00000L, 0xC0FFFF, "Канада", "RCAF", "военный (общий канадский)"),
        // NATO E-3A AWACS
        HexRange(0x4D0220L, 0x4D023F, "НАТО", "NATO E-3 AWACS", "Boeing E-3A Sentry"),
        // Lithuania
        HexRange(0x4D8100L, 0x4D81FF, "Литва", "Lietuvos karinės oro pajėgos", "военный"),
        // Latvia
        HexRange(0x504C00L, 0x504CFF, "Латвия", "Latvijas Gaisa spēki", "военный"),
        // Estonia
        HexRange(0x511800L, 0x5118FF, "Эстония", "Eesti Õhuvägi", "военный"),
        // Romania
        HexRange(0x4A4400L, 0x4A45FF, "Румыния", "Forțele Aeriene Române", "военный"),
        // Bulgaria
        HexRange(0x44CC00L, 0x44CCFF, "Болгария", "Военновъздушни сили", "военный"),
        // Japan JASDF
        HexRange(0x86E000L, 0x86EFFF, "Япония", "JASDF", "военный"),
        // South Korea ROKAF
        HexRange(0x71B000L, 0x71BFFF, "Южная Корея", "ROKAF", "военный"),
    )

    /**
     * Matching uses startsWith and takes the first entry in list order. Short prefixes such as
     * "VV" or "PS" therefore match any callsign beginning with those letters.
     */
    val CALLSIGN_PATTERNS = listOf(
        // USA Air Force
        CallsignPattern("RCH", "США", "USAF Air Mobility Command", "C-17/C-5/KC-135 (Reach)"),
        CallsignPattern("HOMER", "США", "USAF", "KC-135 заправщик"),
        CallsignPattern("CRUSR", "США", "USAF", "F-15/F-16 истребитель"),
        CallsignPattern("MAGMA", "США", "USAF", "F-22 Raptor"),
        CallsignPattern("CHAOS", "США", "USAF", "F-15"),
        CallsignPattern("DOOM", "США", "USAF", "B-52 Stratofortress"),
        CallsignPattern("BISON", "США", "USAF", "B-52"),
        CallsignPattern("REACH", "США", "USAF AMC", "стратегический транспорт"),
        CallsignPattern("BLUE", "США", "USAF", "разные"),
        CallsignPattern("SPAR", "США", "USAF", "VIP / спецтранспорт"),
        CallsignPattern("FORTE", "США", "USAF", "RQ-4 Global Hawk / U-2 разведчик"),
        CallsignPattern("DRAGON", "США", "USAF", "U-2 Dragon Lady"),
        CallsignPattern("COBRA", "США", "USAF", "RC-135 разведчик"),
        CallsignPattern("DARK", "США", "USAF", "разведка"),
        CallsignPattern("OLIVE", "США", "USAF", "транспорт"),
        CallsignPattern("MOOSE", "США", "USAF", "KC-46/KC-135"),
        CallsignPattern("PETRO", "США", "USAF", "KC-135"),
        CallsignPattern("QID", "США", "USAF", "RQ-4 Global Hawk"),
        CallsignPattern("BLACK", "США", "USAF", "AC-130 / спецоперации"),
        CallsignPattern("IRON", "США", "USAF", "AC-130 Gunship"),
        CallsignPattern("NIGHT", "США", "USAF", "спецоперации"),
        // USA Navy
        CallsignPattern("RANGER", "США", "US Navy", "P-8 Poseidon / MPRA"),
        CallsignPattern("CONVOY", "США", "US Navy", "P-8 Poseidon"),
        CallsignPattern("VV", "США", "US Navy", "P-3/P-8"),
        CallsignPattern("PS", "США", "US Navy", "P-8"),
        // UK RAF
        CallsignPattern("RRR", "Великобритания", "Royal Air Force", "транспорт/заправщик"),
        CallsignPattern("ASCOT", "Великобритания", "RAF", "C-17/A400M"),
        CallsignPattern("RFR", "Великобритания", "RAF", "разные"),
        CallsignPattern("ROYAL", "Великобритания", "RAF", "VIP"),
        CallsignPattern("KITE", "Великобритания", "RAF", "разведка"),
        CallsignPattern("SNAKE", "Великобритания", "RAF", "Tornado/Typhoon"),
        CallsignPattern("RAFAIR", "Великобритания", "RAF", "военный транспорт"),
        // NATO
        CallsignPattern("NATO", "НАТО", "NATO AWACS", "E-3A Sentry"),
        CallsignPattern("MAGIC", "НАТО", "NATO AWACS", "E-3A Sentry"),
        // Germany Luftwaffe
        CallsignPattern("GAF", "Германия", "Luftwaffe", "военный"),
        CallsignPattern("LAGR", "Германия", "Luftwaffe", "транспорт"),
        CallsignPattern("AYY", "Германия", "Luftwaffe", "разные"),
        // Italy AM
        CallsignPattern("IAM", "Италия", "Aeronautica Militare", "военный"),
        CallsignPattern("IFC", "Италия", "AM", "F-35"),
        // Poland
        CallsignPattern("POE", "Польша", "PLF", "военный"),
        CallsignPattern("PLF", "Польша", "PLF", "военный"),
        // France
        CallsignPattern("FAF", "Франция", "Armée de l'Air", "военный"),
        CallsignPattern("CTM", "Франция", "Cotam", "военный транспорт"),
        CallsignPattern("FMG", "Франция", "Marine", "Atlantique 2 MPA"),
        // Norway
        CallsignPattern("NCH", "Норвегия", "Luftforsvaret", "P-8/F-35"),
        // Sweden
        CallsignPattern("SVF", "Швеция", "Flygvapnet", "военный"),
        // Turkey
        CallsignPattern("TUAF", "Турция", "TuAF", "военный"),
        // Canada
        CallsignPattern("CFC", "Канада", "RCAF", "военный"),
        // Japan
        CallsignPattern("JAF", "Япония", "JASDF", "военный"),
        // South Korea
        CallsignPattern("KAF", "Южная Корея", "ROKAF", "военный"),
    )

    /**
     * Turns an ICAO24 hex string into a number for range comparison. It returns null for a missing
     * address and for text that is not valid hex.
     */
    fun parseHex(icao24: String?): Long? = try {
        // Trimming lets " ae1234 " parse. A null input passes through the safe calls as null
        // without throwing.
        icao24?.trim()?.toLong(16)
    } catch (_: NumberFormatException) {
        // Non-hex text and strings that are empty after trimming throw NumberFormatException and
        // end up here. They are treated the same as a missing address.
        null
    }

    /** Checks the local hex ranges first, then the remote database, then callsign prefixes. */
    fun classify(icao24: String?, callsign: String?): MilitaryClassification? {
        // A null here skips the local range scan and goes straight to the remote lookup.
        val hex = parseHex(icao24)
        if (hex != null) {
            // Example: "ae1234" parses to 0xAE1234, which lies in the first range
            // 0xADF7C8..0xAFFFFF, so that entry is chosen.
            val r = HEX_RANGES.find { it.contains(hex) }
            if (r != null) {
                // The !! cannot fail here, because hex is non-null only when icao24 was non-null.
                // The reason uses the untrimmed input, uppercased, and prints the bounds with
                // toString(16) and no zero padding, for example "ICAO24 hex AE1234 в диапазоне
                // ADF7C8–AFFFFF".
                return MilitaryClassification(
                    country = r.country,
                    operator = r.operator,
                    likelyType = r.typeHint,
                    confidence = MilitaryClassification.Confidence.HIGH,
                    reason = "ICAO24 hex ${icao24!!.uppercase()} в диапазоне " +
                        "${r.from.toString(16).uppercase()}–${r.to.toString(16).uppercase()}",
                )
            }
        }

        // Reached only when no local range matched, including when the address could not be
        // parsed; the raw string is passed on unchanged. A non-null answer is returned as is, so
        // the callsign check runs only when both address-based steps find nothing.
        RemoteHexDatabase.classify(icao24)?.let { return it }

        // Normalizing lets " rch123" match the uppercase prefix "RCH". A null, empty or
        // whitespace-only callsign skips prefix matching.
        val cs = callsign?.trim()?.uppercase()
        if (!cs.isNullOrBlank()) {
            // Example: "RCH123" matches "RCH" first in list order, giving a MEDIUM-confidence Air
            // Mobility Command result.
            val p = CALLSIGN_PATTERNS.find { cs.startsWith(it.prefix) }
            if (p != null) {
                return MilitaryClassification(
                    country = p.country,
                    operator = p.operator,
                    likelyType = p.typeHint,
                    confidence = MilitaryClassification.Confidence.MEDIUM,
                    reason = "Позывной начинается с «${p.prefix}» — типичный военный префикс",
                )
            }
        }

        // Null means neither table nor the remote lookup matched, so the caller gets no military
        // classification.
        return null
    }
}
