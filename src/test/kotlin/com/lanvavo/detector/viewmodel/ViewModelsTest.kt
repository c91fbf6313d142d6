/*
 * Robolectric tests of DetectorViewModel and AlertsViewModel against the in-process test servers.
 * They cover selecting an aircraft, offering an update only for a newer version code, an offline
 * repository turning into an error message, and a simulated GPS fix reaching the state. Every view
 * model built here is added to vms, so the @After can cancel its scope along with stopping the
 * shared WebSocket. OtherDevice is a raw OkHttp client that registers its own device and then
 * posts with its own bearer token.
 */
package com.lanvavo.detector.viewmodel

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.repository.BackendRepository
import java.io.IOException
import java.lang.reflect.Proxy
import com.lanvavo.detector.waitFor
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubAircraft

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    /**
     * JUnit creates a new instance for each test, so these initialisers run again for every test.
     */
    private val app = freshApp()
    private val servers = TestServers.install()

    /** An open socket holds a connection of the shared client: close it for the tests after this one. */
    @After fun stopSocket() { app.backendWs.stop(); vms.forEach { it.viewModelScope.cancel() } }

    private val vms = mutableListOf<androidx.lifecycle.ViewModel>()
    /**
     * The last argument, 33, acts as the installed version code. In
     * updateIsOfferedOnlyForANewerVersion, server code 33 gives no offer and 34 gives one.
     */
    private fun detectorVm() = DetectorViewModel(app.repository, app.prefs, LocationProvider(app), app.backendRepository, 33).also { vms += it }

    private fun aircraft(icao: String, callsign: String, lat: Double, lon: Double) =
        StubAircraft(icao, callsign, "X", lat, lon, 9000.0, 200.0, 90.0, departure = "UUEE", arrival = "URSS")

    @Test fun selectingAnAircraftLoadsTrackFlightAndHistory() {
        servers.openSky.setAircraft(listOf(aircraft("4ca111", "FORTE12", 56.0, 20.0)))
        val vm = detectorVm()
        vm.refresh()
        // The test waits until refresh has stored history for this icao24. Only then can
        // selectAircraft produce a non-empty selectedHistory.
        waitFor { runBlocking { app.repository.historyForIcao24("4ca111") }.isNotEmpty() }
        vm.selectAircraft("4ca111")
        waitFor { vm.state.value.run { selectedTrack != null && selectedFlight != null && selectedHistory.isNotEmpty() && !detailLoading } }
        assertEquals("UUEE", vm.state.value.selectedFlight?.estDepartureAirport)
        vm.selectAircraft(null)
        assertNull(vm.state.value.selectedIcao)
    }

    @Test fun updateIsOfferedOnlyForANewerVersion() {
        servers.backend.setVersion(33, "2.3.6")
        val vm = detectorVm()
        vm.checkForUpdate()
        // A missing offer changes no state that could be waited on, so the test sleeps for a fixed
        // time before it asserts null.
        Thread.sleep(500); waitFor { true }
        assertNull(vm.state.value.updateInfo)
        servers.backend.setVersion(34, "2.4.0")
        vm.checkForUpdate()
        waitFor { vm.state.value.updateInfo != null }
        assertEquals(34, vm.state.value.updateInfo!!.versionCode)
    }

    @Test fun aFailedAlertsLoadSaysSo() {
        // Every BackendApi method of this proxy throws IOException, so each repository call fails
        // as if the network were down.
        val offline = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BackendApi::class.java)) { _, _, _ ->
            throw IOException("no network") } as BackendApi
        val vm = AlertsViewModel(BackendRepository(offline, app.prefs), app.backendWs).also { vms += it }
        waitFor { !vm.state.value.loading }
        assertEquals("Не удалось загрузить тревоги", vm.state.value.error)
    }

    @Test fun locationReachesTheState() {
        // The permission is granted and GPS is enabled before detectorVm() builds its
        // LocationProvider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val vm = detectorVm()
        waitFor { true }
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.73; longitude = 36.19; time = System.currentTimeMillis()
        })
        waitFor { vm.state.value.userLat == 51.73 && vm.state.value.userLon == 36.19 }
    }

    /** A second device talking to the backend replacement directly. */
    internal class OtherDevice(private val base: String) {
        private val http = OkHttpClient()
        /**
         * Building an OtherDevice registers it with the server at once, using a unique deviceId,
         * and keeps the returned token. base must end with "/" because paths are appended to it
         * directly.
         */
        private val token = call("api/register", JSONObject().put("deviceId", "other-" + System.nanoTime()), null).getString("token")
        fun post(path: String, body: JSONObject) = call(path, body, token)
        private fun call(path: String, body: JSONObject, bearer: String?): JSONObject {
            val req = Request.Builder().url(base + path).post(body.toString().toRequestBody("application/json".toMediaType()))
            // The header is only added when a bearer is given, so the registration call goes out
            // without one.
            bearer?.let { req.header("Authorization", "Bearer $it") }
            http.newCall(req.build()).execute().use { r ->
                assertTrue(r.isSuccessful)
                return JSONObject(r.body!!.string())
            }
        }
    }
}
