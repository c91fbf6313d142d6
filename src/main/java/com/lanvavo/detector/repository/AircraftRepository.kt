/*
 * Turns OpenSky state vectors into classified Aircraft and keeps detection history in a DAO.
 * fetchInRegion asks the API for states in a region's bounding box and maps each raw row through
 * toAircraft. toAircraft runs the military, VIP, type-catalogue and squawk lookups. saveDetections
 * then turns flagged aircraft into DetectionEntity rows, adding last-flight data for a few
 * high-threat ones. The remaining methods wrap single API or DAO calls, and most of them run on
 * Dispatchers.IO.
 */
package com.lanvavo.detector.repository

import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AircraftTypeCatalogue
import com.lanvavo.detector.data.AircraftTypeProfile
import com.lanvavo.detector.data.DetectionDao
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.data.MilitaryClassification
import com.lanvavo.detector.data.MilitaryDatabase
import com.lanvavo.detector.data.Region
import com.lanvavo.detector.data.RegionResolver
import com.lanvavo.detector.data.SquawkAnalyzer
import com.lanvavo.detector.data.VipDatabase
import com.lanvavo.detector.network.OpenSkyApi
import com.lanvavo.detector.network.OpenSkyFlight
import com.lanvavo.detector.network.OpenSkyTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class AircraftRepository(
    private val api: OpenSkyApi,
    private val detectionDao: DetectionDao
) {

    /**
     * Null states in the response give an empty list, and rows that toAircraft rejects are
     * silently dropped.
     */
    suspend fun fetchInRegion(region: Region): List<Aircraft> = withContext(Dispatchers.IO) {
        val response = api.getStatesInBoundingBox(
            region.minLat,
            region.minLon,
            region.maxLat,
            region.maxLon
        )
        response.states.orEmpty().mapNotNull { raw -> toAircraft(raw) }
    }

    /**
     * Keeps only aircraft whose isInteresting flag is true, after the full parse and
     * classification.
     */
    suspend fun fetchAndClassify(region: Region): List<Aircraft> =
        fetchInRegion(region).filter { it.isInteresting }

    /**
     * All rows saved in one call share the same detectedAt timestamp. Only aircraft that toEntity
     * accepts are written. If none qualify, insertAll is not called at all.
     */
    suspend fun saveDetections(region: Region, aircraft: List<Aircraft>) = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // In list order, at most three aircraft with a CRITICAL or HIGH type profile are picked.
        // Each one costs a sequential getLastFlight request. The other aircraft get a null flight
        // and so no departure fields.
        val topCandidates = aircraft
            .filter {
                it.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL ||
                        it.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.HIGH
            }
            .take(3)

        // getLastFlight per-aircraft is separate network call; limit and only for top candidates
        val flightInfo = topCandidates.associate { ac -> ac.icao24 to getLastFlight(ac.icao24) }

        val entities = aircraft.mapNotNull { toEntity(it, region, now, flightInfo[it.icao24]) }
        if (entities.isNotEmpty()) detectionDao.insertAll(entities)
    }

    /**
     * Builds a history record for military, VIP or squawk-alerted aircraft.
     * Returns null when none of these apply, so the aircraft is not stored.
     */
    private fun toEntity(
        a: Aircraft, region: Region, now: Long,
        flight: OpenSkyFlight? = null
    ): DetectionEntity? {
        val mil = a.military
        val vip = a.vipProfile
        val squawkAlert = a.squawkAlert
        // An aircraft flagged only through its type profile, with none of these three set, is not
        // stored.
        if (mil == null && vip == null && squawkAlert == null) return null

        val reasons = mutableListOf<String>()
        if (mil != null) reasons.add(mil.reason)
        if (vip != null) reasons.add("[VIP] " + vip.role)
        if (squawkAlert != null) {
            // For example, a level named X, code 7700 and title T give "[X 7700] T".
            reasons.add("[" + squawkAlert.level.name + " " + squawkAlert.code + "] " + squawkAlert.title)
        }

        return DetectionEntity(
            icao24 = a.icao24,
            callsign = a.callsign,
            country = mil?.country ?: vip?.country ?: "\u2014",
            operator = mil?.operator ?: vip?.operator ?: "\u2014",
            typeHint = a.typeProfile?.typeName ?: mil?.likelyType ?: vip?.aircraftType ?: "\u2014",
            confidence = mil?.confidence?.name ?: "HIGH",
            reason = reasons.joinToString(" | "),
            latitude = a.latitude,
            longitude = a.longitude,
            altitudeM = a.altitudeMeters,
            velocityMs = a.velocity,
            track = a.trueTrack,
            regionId = region.id,
            detectedAt = now,
            areaHint = if (a.latitude != null && a.longitude != null)
                RegionResolver.describe(a.latitude, a.longitude) else null,
            depAirport = flight?.estDepartureAirport,
            depTime = flight?.firstSeen?.let { it * 1000 }
        )
    }

    /**
     * Any exception, network or parsing, becomes null, so callers cannot tell a failure from an
     * empty track.
     */
    suspend fun getTrack(icao24: String): OpenSkyTrack? = withContext(Dispatchers.IO) {
        try {
            api.getTrack(icao24)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getLastFlight(icao24: String): OpenSkyFlight? = withContext(Dispatchers.IO) {
        try {
            // The flights query takes epoch seconds, so the millisecond clock is divided by 1000.
            val now = System.currentTimeMillis() / 1000
            val flights = api.getFlightsByAircraft(
                icao24,
                now - 172800, // last 48h
                now
            )
            // Picks the flight with the latest firstSeen. A flight missing firstSeen counts as 0
            // and ranks last. An empty result gives null.
            flights.maxByOrNull { it.firstSeen ?: 0L }
        } catch (e: Exception) {
            null
        }
    }

    fun observeRecent(limit: Int = 200): Flow<List<DetectionEntity>> =
        detectionDao.observeRecent(limit)

    suspend fun historyForIcao24(icao24: String): List<DetectionEntity> = withContext(Dispatchers.IO) {
        detectionDao.historyForIcao24(icao24)
    }

    /**
     * No dispatcher switch happens here, unlike historyForIcao24, so threading is left to the DAO
     * call.
     */
    suspend fun detectionsInRange(from: Long, to: Long): List<DetectionEntity> =
        detectionDao.rangeOnce(from, to)

    suspend fun pruneOlderThan(timestamp: Long) {
        detectionDao.pruneOlderThan(timestamp)
    }

    /**
     * Convert OpenSky raw states array to Aircraft.
     * Indices (OpenSky API docs):
     * [0] icao24, [1] callsign, [2] origin_country,
     * [3] time_position, [4] last_contact,
     * [5] longitude, [6] latitude,
     * [7] baro_altitude, [8] on_ground,
     * [9] velocity, [10] true_track, [11] vertical_rate,
     * [13] geo_altitude, [14] squawk
     */
    private fun toAircraft(raw: List<Any?>): Aircraft? {
        // A row must have at least 17 entries, even though index 14 is the highest one read.
        // Shorter rows are rejected.
        if (raw.size < 17) return null
        // Trimming and lowercasing icao24 makes lookups case-insensitive. A row without an icao24
        // string, or without a numeric lastContact, is dropped entirely.
        val icao24 = (raw[0] as? String)?.trim()?.lowercase() ?: return null
        val callsign = (raw[1] as? String)?.trim()?.takeIf { it.isNotEmpty() }
        val originCountry = (raw[2] as? String).orEmpty()
        val timePosition = (raw[3] as? Number)?.toLong()
        val lastContact = (raw[4] as? Number)?.toLong() ?: return null
        val longitude = (raw[5] as? Number)?.toDouble()
        val latitude = (raw[6] as? Number)?.toDouble()
        val altitude = (raw[7] as? Number)?.toDouble()
        // A missing or non-boolean on_ground value is treated as airborne.
        val onGround = raw[8] as? Boolean ?: false
        val velocity = (raw[9] as? Number)?.toDouble()
        val trueTrack = (raw[10] as? Number)?.toDouble()
        val verticalRate = (raw[11] as? Number)?.toDouble()
        val geoAltitude = (raw[13] as? Number)?.toDouble()
        val squawk = raw[14] as? String

        // The military lookup gets the cleaned callsign, which is null when it is blank after
        // trimming. The VIP lookup uses icao24 alone.
        val mil = MilitaryDatabase.classify(icao24, callsign)
        val vip = VipDatabase.classify(icao24)

        // Type profile for known military callsigns
        val typeProfile = if (mil != null) AircraftTypeCatalogue.byCallsign(callsign) else null

        // Squawk alert: from squawk code, or vertical rate anomaly for interesting aircraft
        val squawkAlert = SquawkAnalyzer.analyze(squawk)
            ?: if (mil != null || vip != null) SquawkAnalyzer.analyzeVerticalRate(verticalRate) else null

        return Aircraft(
            icao24 = icao24,
            callsign = callsign,
            originCountry = originCountry,
            timePosition = timePosition,
            lastContact = lastContact,
            longitude = longitude,
            latitude = latitude,
            baroAltitude = altitude,
            onGround = onGround,
            velocity = velocity,
            trueTrack = trueTrack,
            verticalRate = verticalRate,
            geoAltitude = geoAltitude,
            squawk = squawk,
            military = mil,
            typeProfile = typeProfile,
            squawkAlert = squawkAlert,
            vipProfile = vip
        )
    }

    private fun ignoreClassification(c: MilitaryClassification): MilitaryClassification = c
}  // class AircraftRepository
