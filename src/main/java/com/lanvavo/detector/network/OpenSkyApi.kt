/*
 * Declares Retrofit suspend endpoints for state vectors, aircraft tracks and per-aircraft flight
 * history. Each argument is sent as a query string value relative to the Retrofit base URL.
 */
package com.lanvavo.detector.network

import retrofit2.http.GET
import retrofit2.http.Query

interface OpenSkyApi {
    @GET("api/states/all")
    suspend fun getAllStates(): OpenSkyResponse

    /**
     * Same path as getAllStates, narrowed by the bounding box: lamin and lamax for latitude, lomin
     * and lomax for longitude.
     */
    @GET("api/states/all")
    suspend fun getStatesInBoundingBox(
        @Query("lamin") minLat: Double,
        @Query("lomin") minLon: Double,
        @Query("lamax") maxLat: Double,
        @Query("lomax") maxLon: Double
    ): OpenSkyResponse

    /**
     * time defaults to 0, and that 0 is still sent as time=0 when the caller omits it.
     */
    @GET("api/tracks/all")
    suspend fun getTrack(
        @Query("icao24") icao24: String,
        @Query("time") time: Long = 0
    ): OpenSkyTrack

    /**
     * begin and end are passed through unchanged as Long query values; nothing here checks their
     * order or units.
     */
    @GET("api/flights/aircraft")
    suspend fun getFlightsByAircraft(
        @Query("icao24") icao24: String,
        @Query("begin") begin: Long,
        @Query("end") end: Long
    ): List<OpenSkyFlight>
}
