/*
 * Runs AircraftRepository end to end against TestServers.openSky and an in-memory Room database.
 * One test checks how fetchInRegion filters by the region and classifies each aircraft. The other
 * checks that saveDetections stores only interesting ones and that the query methods read them
 * back.
 */
package com.lanvavo.detector.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.network.NetworkModule
import com.lanvavo.detector.repository.AircraftRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubAircraft

/**
 * Robolectric supplies the application context that the Room builder needs.
 */
@RunWith(RobolectricTestRunner::class)
class AircraftRepositoryTest {
    private val servers = TestServers.install()
    /**
     * allowMainThreadQueries, because under Robolectric the test thread counts as the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val repo = AircraftRepository(NetworkModule.openSkyApi, db.detectionDao())
    /**
     * Among the aircraft below only latitude varies, since longitude is always 22. Latitude 40.0
     * falls outside this region, while 54 to 58 fall inside it.
     */
    private val baltic = Region("test", "Балтика", "", 53.0, 60.0, 18.0, 30.0)

    @After fun close() = db.close()

    /**
     * Only icao, callsign, latitude and squawk vary. Every aircraft has altitude 9000 and the
     * route EPWA to EVRA.
     */
    private fun aircraft(icao: String, callsign: String, lat: Double, squawk: String? = null) =
        StubAircraft(icao, callsign, "X", lat, 22.0, 9000.0, 200.0, 90.0, squawk = squawk, departure = "EPWA", arrival = "EVRA")

    @Test fun fetchInRegionClassifiesEachAircraft() = runBlocking {
        servers.openSky.setAircraft(listOf(
            aircraft("ae1234", "RCH101", 54.0),            // US military hex range
            aircraft("4ca111", "FORTE11", 55.0),           // military callsign with a type profile
            aircraft("152122", "RSD001", 56.0),            // VIP
            aircraft("4ca222", "RYR77", 57.0, "7700"),     // emergency squawk
            aircraft("4ca333", "AFL100", 58.0),            // civilian
            aircraft("ae9999", "RCH999", 40.0),            // outside the box
        ))
        val byIcao = repo.fetchInRegion(baltic).associateBy { it.icao24 }
        // The aircraft at latitude 40 is dropped, which leaves five.
        assertEquals(setOf("ae1234", "4ca111", "152122", "4ca222", "4ca333"), byIcao.keys)

        // Each kind shows up in its own field: military confidence, type profile, VIP, emergency,
        // or none at all.
        val range = byIcao.getValue("ae1234")
        assertEquals(MilitaryClassification.Confidence.HIGH, range.military?.confidence)
        assertEquals("C-17 Globemaster III", range.typeProfile?.typeName)
        val forte = byIcao.getValue("4ca111")
        assertEquals(MilitaryClassification.Confidence.MEDIUM, forte.military?.confidence)
        assertEquals(AircraftTypeProfile.ThreatLevel.CRITICAL, forte.typeProfile?.threatLevel)
        assertTrue(byIcao.getValue("152122").isVip)
        assertTrue(byIcao.getValue("4ca222").isEmergency)
        val civil = byIcao.getValue("4ca333")
        assertFalse(civil.isInteresting)
        assertEquals(9000.0, civil.altitudeMeters!!, 0.1)
    }

    @Test fun detectionsAreSavedAndReadBack() = runBlocking {
        servers.openSky.setAircraft(listOf(aircraft("4ca111", "FORTE11", 55.0), aircraft("4ca333", "AFL100", 58.0)))
        val before = System.currentTimeMillis()
        // Saves what fetchInRegion returned, timed between before and now.
        repo.saveDetections(baltic, repo.fetchInRegion(baltic))

        val recent = repo.observeRecent().first()
        assertEquals(listOf("4ca111"), recent.map { it.icao24 })   // the civilian is not stored
        val saved = repo.historyForIcao24("4ca111").single()
        assertEquals("RQ-4 Global Hawk", saved.typeHint)
        assertEquals("test", saved.regionId)
        assertEquals("EPWA", saved.depAirport)                    // last flight of a CRITICAL type
        assertTrue(saved.areaHint!!.isNotBlank())
        // The window from before to now holds the single saved row, and a window ending just
        // before it holds none.
        assertEquals(1, repo.detectionsInRange(before, System.currentTimeMillis()).size)
        assertTrue(repo.detectionsInRange(0, before - 1).isEmpty())
    }
}
