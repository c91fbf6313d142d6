package com.lanvavo.detector

import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import android.app.Activity
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import org.robolectric.android.controller.ActivityController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import stubs.BackendStub
import stubs.OpenSkyStub
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import androidx.core.content.FileProvider

/**
 * The replacement servers of stubs/, started once per test class loader on free loopback ports.
 * Robolectric runs test classes of other configurations in other class loaders, each with its own
 * servers, so each test points the app's server settings (JVM-wide) at this loader's pair again.
 */
object TestServers {
    val openSky = OpenSkyStub(aircraftFile = null)
    val backend = BackendStub()
    private val openSkyUrl = openSky.start()
    private val backendUrl = backend.start()

    init {
        // Each open WebSocket holds one of okhttp's per-host slots while it lives, and tests open
        // many apps' sockets against one host.
        com.lanvavo.detector.network.NetworkModule.okHttp.dispatcher.apply { maxRequests = 1024; maxRequestsPerHost = 1024 }
        // The API clients read the settings once, on first use, which may come from work a test
        // left running: they are made here, pointing at this loader's servers.
        install()
        com.lanvavo.detector.network.NetworkModule.run { openSkyApi; backendApi }
    }

    fun install() = apply {
        System.setProperty("lanvavo.opensky", openSkyUrl)
        System.setProperty("lanvavo.backend", backendUrl)
    }
}

/**
 * DetectorApp as Robolectric created it for this test, against the stubs, with empty preferences and
 * an empty detection store (both are process-wide singletons that outlive one test).
 */
fun freshApp(): DetectorApp {
    TestServers.install()
    val app = ApplicationProvider.getApplicationContext<DetectorApp>()
    // The preferences' DataStore is a process-wide singleton on the first test's files: this app
    // gets its own, empty one. (An edit an earlier test left waiting on its main looper, which
    // Robolectric then reset, would hold the old one's write lock for good.)
    ReflectionHelpers.setField(ReflectionHelpers.getStaticField<Any>(Class.forName("com.lanvavo.detector.data.UserPrefsStoreKt"), "dataStore\$delegate"), "INSTANCE", null)
    runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    // FileProvider keeps the file roots of the first app it served, and each test's app has its own.
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    return app
}

/**
 * Runs the main looper (where viewModelScope works) until [done] holds, for at most about
 * [timeoutMs] (counted in sleeps: Robolectric's clock stands still while the looper is paused).
 */
fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
    repeat((timeoutMs / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/**
 * Leaves a test's screen. A screen left composed keeps its effects running, and what they post must
 * run, or later tests never see Compose idle.
 */
fun ActivityController<out Activity>.leave() {
    (get().findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ComposeView)?.disposeComposition()
    pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
}
