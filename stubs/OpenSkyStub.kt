// Replaces OpenSky's REST API as called through OpenSkyApi.kt: api/states/all (whole list or the
// lamin/lomin/lamax/lomax box), api/tracks/all and api/flights/aircraft, all derived from the
// aircraft given with setAircraft or read from a data file (stubs/opensky-aircraft.json).
package stubs

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.io.File

/** One aircraft as OpenSkyStub reports it. Altitudes in metres, speeds in m/s, track in degrees. */
data class StubAircraft(
    val icao24: String,
    val callsign: String,
    val originCountry: String,
    val lat: Double,
    val lon: Double,
    val altitude: Double,
    val velocity: Double,
    val track: Double,
    val verticalRate: Double = 0.0,
    val onGround: Boolean = false,
    val squawk: String? = null,
    /** ICAO codes of the current flight's airports, as estDepartureAirport / estArrivalAirport. */
    val departure: String? = null,
    val arrival: String? = null,
    /** How long ago the current flight took off (its firstSeen). */
    val airborneMinutes: Int = 60,
)

class OpenSkyStub(aircraftFile: File? = File("stubs/opensky-aircraft.json")) {
    private val server = MockWebServer()

    @Volatile
    private var aircraft: List<StubAircraft> = aircraftFile?.let { readJsonList(it, StubAircraft::class.java) }.orEmpty()

    /** Starts on the loopback interface; port 0 picks a free one. Returns the base URL ending in "/". */
    fun start(port: Int = 0): String {
        serve(server, ::route)
        return startOnLoopback(server, port)
    }

    fun shutdown() = server.shutdown()

    /** Replaces the aircraft on the air. */
    fun setAircraft(list: List<StubAircraft>) {
        aircraft = list.toList()
    }

    /**
     * No credentials or request limits are checked in this stub, unlike OpenSky, which limits how
     * often anonymous and registered users may call it.
     */
    private fun route(c: Ctx): MockResponse {
        if (c.method != "GET") throw HttpError(405, "method_not_allowed")
        return when (c.path) {
            "api/states/all" -> states(c)
            "api/tracks/all" -> track(c)
            "api/flights/aircraft" -> flights(c)
            else -> throw HttpError(404, "not_found")
        }
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    private fun find(c: Ctx): StubAircraft {
        val icao = c.query("icao24")?.trim()?.lowercase() ?: throw HttpError(400, "missing_icao24")
        return aircraft.firstOrNull { it.icao24.lowercase() == icao } ?: throw HttpError(404, "not_found")
    }

    /** Rows in OpenSky's order; states is null when nothing is in view, as OpenSky does. */
    private fun states(c: Ctx): MockResponse {
        val box = listOf("lamin", "lomin", "lamax", "lomax").map(c::queryDouble)
        if (box.any { it != null } && box.any { it == null }) throw HttpError(400, "bounding_box_needs_all_four")
        val now = nowSeconds()
        val rows = aircraft.filter { a ->
            box[0] == null || (a.lat in box[0]!!..box[2]!! && a.lon in box[1]!!..box[3]!!)
        }.map { a ->
            val alt = if (a.onGround) null else a.altitude
            // Time of position and last contact both equal the request time, and geometric
            // altitude repeats the barometric one here, whereas OpenSky reports each on its own.
            listOf(
                a.icao24.lowercase(), a.callsign.padEnd(8), a.originCountry, now, now, a.lon, a.lat, alt,
                a.onGround, a.velocity, a.track, a.verticalRate, null, alt, a.squawk, false, 0,
            )
        }
        return jsonResponse(mapOf("time" to now, "states" to rows.ifEmpty { null }))
    }

    /** Fifteen one-minute points flown along the current track, ending at the aircraft's position. */
    private fun track(c: Ctx): MockResponse {
        val a = find(c)
        val now = nowSeconds()
        val end = (c.queryLong("time") ?: 0L).takeIf { it in 1..now } ?: now
        // Path points are drawn backward along the current heading in this stub, whereas OpenSky
        // returns the recorded waypoints of the flight.
        val path = (14 downTo 0).map { minutesBack ->
            val back = if (a.onGround) 0.0 else a.velocity * minutesBack * 60
            val (lat, lon) = movePoint(a.lat, a.lon, a.track + 180, back)
            listOf(end - minutesBack * 60L, lat, lon, if (a.onGround) 0.0 else a.altitude, a.track, a.onGround)
        }
        return jsonResponse(
            mapOf("icao24" to a.icao24.lowercase(), "startTime" to path.first()[0], "endTime" to end,
                "callsign" to a.callsign.trim(), "path" to path)
        )
    }

    /** The current flight if it overlaps [begin, end]; OpenSky answers 404 when there is none. */
    private fun flights(c: Ctx): MockResponse {
        val begin = c.queryLong("begin") ?: throw HttpError(400, "missing_begin")
        val end = c.queryLong("end") ?: throw HttpError(400, "missing_end")
        if (end <= begin || end - begin > 30 * 86_400) throw HttpError(400, "interval_must_be_within_30_days")
        val a = find(c)
        val lastSeen = nowSeconds()
        val firstSeen = lastSeen - a.airborneMinutes * 60L
        if (firstSeen > end || lastSeen < begin) throw HttpError(404, "no_flights")
        // Each flight carries only these six fields, while OpenSky also sends estimated airport
        // distances and candidate counts.
        return jsonResponse(
            listOf(
                mapOf("icao24" to a.icao24.lowercase(), "firstSeen" to firstSeen, "estDepartureAirport" to a.departure,
                    "lastSeen" to lastSeen, "estArrivalAirport" to a.arrival, "callsign" to a.callsign.padEnd(8))
            )
        )
    }

    /** The point [metres] away from (lat, lon) on the initial bearing [bearingDeg]. */
    private fun movePoint(lat: Double, lon: Double, bearingDeg: Double, metres: Double): Pair<Double, Double> {
        if (metres == 0.0) return lat to lon
        val d = metres / 6_371_000.0
        val b = Math.toRadians(bearingDeg)
        val p1 = Math.toRadians(lat)
        val p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b))
        val l2 = Math.toRadians(lon) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2))
        val round = { x: Double -> Math.round(x * 10_000) / 10_000.0 }
        return round(Math.toDegrees(p2)) to round((Math.toDegrees(l2) + 540) % 360 - 180)
    }
}
