/*
 * Holds an aircraft type's reference data, with its figures kept as display strings and its threat
 * rated by the nested enum.
 */
package com.lanvavo.detector.data

/**
 * Техническая справка о типе ВС.
 */
data class AircraftTypeProfile(
    val typeName: String,
    val role: String,
    val description: String,
    val crew: String,
    val ceilingM: String,
    val rangeKm: String,
    val operatorCountry: String,
    val era: String,
    val threatLevel: ThreatLevel
) {
    /**
     * Declared from LOW to CRITICAL, so ordinal and compareTo order the levels in that sequence.
     */
    enum class ThreatLevel {
        LOW,
        MEDIUM,
        HIGH,
        CRITICAL
    }
}
