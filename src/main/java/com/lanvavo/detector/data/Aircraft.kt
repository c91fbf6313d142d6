package com.lanvavo.detector.data

data class Aircraft(
    val icao24: String,
    val callsign: String?,
    val originCountry: String,
    val timePosition: Long?,
    val lastContact: Long,
    val longitude: Double?,
    val latitude: Double?,
    val baroAltitude: Double?,
    val onGround: Boolean,
    val velocity: Double?,
    val trueTrack: Double?,
    val verticalRate: Double?,
    val geoAltitude: Double?,
    val squawk: String?,
    val military: MilitaryClassification?,
    // техническая справка (null = нет данных)
    val typeProfile: AircraftTypeProfile? = null,
    // squawk-анализ (null = нет тревожного кода)
    val squawkAlert: SquawkAnalyzer.SquawkAlert? = null,
    // VIP-профиль (null = не VIP)
    val vipProfile: VipDatabase.VipProfile? = null
) {
    /**
     * Prefers geometric altitude, falls back to barometric, and is null only when both are
     * missing.
     */
    val altitudeMeters: Double?
        get() = geoAltitude ?: baroAltitude

    /**
     * Truncates toward zero, so 1000 m gives 3280 ft.
     */
    val altitudeFeet: Int?
        get() = altitudeMeters?.let { (it * 3.28084).toInt() }

    /**
     * Velocity is in metres per second, so 100 m/s gives 360 km/h.
     */
    val speedKmh: Int?
        get() = velocity?.let { (it * 3.6).toInt() }

    /**
     * Truncates, so 100 m/s gives 194 knots, not 194.4.
     */
    val speedKnots: Int?
        get() = velocity?.let { (it * 1.944).toInt() }

    val isMilitary: Boolean
        get() = military != null

    /** True если у борта есть VIP-профиль */
    val isVip: Boolean
        get() = vipProfile != null

    /** True если squawk-анализ выдал уровень EMERGENCY */
    val isEmergency: Boolean
        get() = squawkAlert?.level == SquawkAnalyzer.Level.EMERGENCY

    /** True если борт интересен пользователю — военный, VIP, или есть squawk-тревога */
    val isInteresting: Boolean
        get() = isMilitary || isVip || squawkAlert != null
}
