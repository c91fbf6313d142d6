package com.lanvavo.detector

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.lanvavo.detector.data.dataStore
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import stubs.BackendStub
import stubs.OpenSkyStub
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The replacement servers of stubs/, started once per test class loader on free loopback ports,
 * with the app's server settings pointed at them.
 */
object TestServers {
    val openSky = OpenSkyStub(aircraftFile = null)
    val backend = BackendStub()

    init {
        System.setProperty("lanvavo.opensky", openSky.start())
        System.setProperty("lanvavo.backend", backend.start())
    }

    fun install() = this
}

/**
 * DetectorApp as Robolectric created it for this test, against the stubs, with empty preferences and
 * an empty detection store (both are process-wide singletons that outlive one test).
 */
fun freshApp(): DetectorApp {
    TestServers.install()
    val app = ApplicationProvider.getApplicationContext<DetectorApp>()
    runBlocking { app.dataStore.edit { it.clear() } }
    runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    return app
}

/** Runs the main looper (where viewModelScope works) until [done] holds, for at most [timeoutMs]. */
fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
