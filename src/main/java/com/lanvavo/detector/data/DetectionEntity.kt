/*
 * Room row for one detection. The id defaults to 0 so Room generates it, and the insert call
 * returns the new id.
 */
package com.lanvavo.detector.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Position, altitude, speed and track may be null. The last three fields default to null so
 * callers can leave them out.
 */
@Entity(tableName = "detections")
data class DetectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val icao24: String,
    val callsign: String?,
    val country: String,
    val operator: String,
    val typeHint: String,
    val confidence: String,
    val reason: String,
    val latitude: Double?,
    val longitude: Double?,
    val altitudeM: Double?,
    val velocityMs: Double?,
    val track: Double?,
    val regionId: String,
    val detectedAt: Long,
    /** Текст области / зоны. */
    val areaHint: String? = null,
    /** Аэропорт вылета, если известен. */
    val depAirport: String? = null,
    /** Время вылета, если известно. */
    val depTime: Long? = null,
)
