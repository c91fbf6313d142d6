/*
 * Holds shared test helpers. TestServers starts the OpenSky and backend servers and points the
 * app's system properties at them. freshApp resets the process-wide state an earlier test left
 * behind. The ComposeTestRule and ActivityController extensions launch, drive and leave
 * MainActivity. Most waiting helpers run the paused Robolectric main looper themselves, because
 * viewModelScope and the app's preference edits run only there. offMain and leave exist so that no
 * pending main-thread work blocks a later edit or keeps Compose busy.
 */
package com.lanvavo.detector

import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import android.app.Activity
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import org.robolectric.android.controller.ActivityController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import stubs.BackendStub
import stubs.OpenSkyStub
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import androidx.core.content.FileProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Robolectric
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/**
 * The replacement servers of stubs/, started once per test class loader on free loopback ports.
 * Robolectric runs test classes of other configurations in other class loaders, each with its own
 * servers, so each test points the app's server settings (JVM-wide) at this loader's pair again.
 */
object TestServers {
    val openSky = OpenSkyStub(aircraftFile = null)
    val backend = BackendStub()
    /**
     * Kotlin runs property initializers and init in the order they are declared. Both servers are
     * therefore started before init, and install has URLs to publish.
     */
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

    /**
     * Returns the object, so a test can write val servers = TestServers.install() and reach both
     * servers.
     */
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
    // Must come before anything reads the server properties through this app.
    TestServers.install()
    val app = ApplicationProvider.getApplicationContext<DetectorApp>()
    // The preferences' DataStore is a process-wide singleton on the first test's files: this app
    // gets its own, empty one. (An edit an earlier test left waiting on its main looper, which
    // Robolectric then reset, would hold the old one's write lock for good.)
    ReflectionHelpers.setField(ReflectionHelpers.getStaticField<Any>(Class.forName("com.lanvavo.detector.data.UserPrefsStoreKt"), "dataStore\$delegate"), "INSTANCE", null)
    // Room's clearAllTables refuses to run on the main thread, hence the IO dispatcher.
    runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    // Its first use makes the device id with a blocking edit: here, not inside a Compose frame
    // whose own pending edit would hold the preferences' lock meanwhile.
    app.backendWs
    // FileProvider keeps the file roots of the first app it served, and each test's app has its own.
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    return app
}

/**
 * Runs the main looper (where viewModelScope works) until [done] holds, for at most about
 * [timeoutMs] (counted in sleeps: Robolectric's clock stands still while the looper is paused).
 */
fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // With the default 20_000 ms this is 1000 rounds of idle, check and 20 ms sleep.
    repeat((timeoutMs / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    // Reached only after every round found done false.
    fail("timed out")
}

/**
 * Leaves a test's screen. A screen left composed keeps its effects running, and what they post must
 * run, or later tests never see Compose idle.
 */
fun ActivityController<out Activity>.leave() {
    (get().findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ComposeView)?.disposeComposition()
    // The composition is disposed first so its effects stop. The looper then runs so the lifecycle
    // callbacks, and whatever they posted, can finish.
    pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The app as Android starts it, on a second launch (privacy policy accepted, onboarding done), with
 * a test WorkManager that runs nothing by itself; then taps each of [open] in turn: a tab, a "Ещё"
 * entry, a sub-tab.
 */
fun ComposeTestRule.launchApp(app: DetectorApp, vararg open: String): ActivityController<MainActivity> {
    // Installed before the activity is built, so any work MainActivity enqueues goes to this
    // synchronous WorkManager.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    runBlocking { app.prefs.setPrivacyAccepted(true); app.prefs.setOnboardingDone(true) }
    // setup drives create, start and resume, so the first screen is being composed when labels are
    // searched.
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    for (label in open) {
        // Each label is waited for, because the previous tap's screen may still be composing.
        waitUntil(20_000) { onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithText(label).onFirst().performClick()
    }
    return controller
}

/** Runs the main looper and Compose (the app's effects) until [done] holds. */
fun ComposeTestRule.until(timeoutMs: Long = 20_000, done: () -> Boolean) =
    waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); done() }

/**
 * Runs [block] (it edits the preferences) off the main thread while the main looper and Compose
 * run: the app's own edits from its main-thread scopes make their changes there, and one queued
 * ahead of this edit would wait for good on a main thread blocked by runBlocking.
 */
fun <T> ComposeTestRule.offMain(block: suspend () -> T): T {
    // The edit starts at once on an IO thread, and until keeps the main looper and Compose running
    // while it works.
    val done = CoroutineScope(Dispatchers.IO).async { block() }
    until { done.isCompleted }
    // done has completed, so await returns at once or rethrows the block's exception.
    return runBlocking { done.await() }
}

/** One of the activity's ViewModels, as MainActivity made it. */
inline fun <reified VM : ViewModel> ActivityController<MainActivity>.viewModel(): VM = ViewModelProvider(get())[VM::class.java]

/**
 * Runs [block] with the default time zone shifted so that local time reads [hour]:xx (or the
 * hour after, should the clock pass an hour meanwhile).
 */
fun <T> atLocalHour(hour: Int, block: () -> T): T {
    val saved = TimeZone.getDefault()
    // Gives the offset in -12..11 that moves the current UTC hour to hour. For example, at 03 UTC
    // with hour 22: floorMod(22 - 3 + 12, 24) - 12 = 7 - 12 = -5, and 03 UTC is 22:00 at UTC-5.
    val shift = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
    TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(shift)))
    // Restores the saved zone even if block throws, because the default time zone is JVM-wide.
    try { return block() } finally { TimeZone.setDefault(saved) }
}
