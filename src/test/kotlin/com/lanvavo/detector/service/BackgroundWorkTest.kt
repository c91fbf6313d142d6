/*
 * Runs the app's background pieces under Robolectric against the shared test servers and checks
 * what each one leaves behind. The tracking, alerts-polling, digest, database-update and
 * weekly-report workers each run once through a test worker builder. The foreground alert service
 * and the journal service are started as real services and torn down in finally blocks. Each test
 * seeds the stub aircraft feed, the backend or the detection table, runs one unit of work, and
 * reads the outcome back from the shadow notification manager, the repository, the backend or
 * files. The notification list is re-read on every access, so tests cancel all notifications
 * before a second run to judge only that run.
 */
package com.lanvavo.detector.service

import java.io.File
import android.Manifest
import com.lanvavo.detector.ui.CountingPdfDocument
import org.robolectric.annotation.Config
import com.lanvavo.detector.widget.LanvavoWidget
import com.lanvavo.detector.widget.LanvavoWidgetReceiver
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.viewmodel.DetectorViewModel
import android.appwidget.AppWidgetManager
import android.os.Looper
import java.time.Duration
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import androidx.glance.appwidget.compose
import android.widget.TextView
import android.widget.FrameLayout
import android.view.ViewGroup
import android.view.View
import android.app.Notification
import android.app.NotificationManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.impl.WorkManagerImpl
import androidx.glance.appwidget.GlanceAppWidgetManager
import org.robolectric.util.ReflectionHelpers
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.data.RegionPresets
import com.lanvavo.detector.data.RemoteHexDatabase
import com.lanvavo.detector.atLocalHour
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.network.WsEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubAircraft

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    /**
     * A new app per test instance, so its preferences and database start empty. The servers in
     * TestServers are shared, which is why tests that post alerts tag them with a nanoTime stamp
     * to pick out their own.
     */
    private val app = freshApp()
    private val backend = TestServers.backend
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    /**
     * A getter, not a stored list: every read asks the shadow for the notifications posted so far,
     * so it reflects cancelAll and any later posts.
     */
    private val notifications get() = shadowOf(nm).allNotifications

    /**
     * The title extra, or an empty string when it is missing, so the substring match in notified
     * never meets null.
     */
    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE).orEmpty()
    private fun notified(part: String) = notifications.filter { part in it.title() }
    /**
     * Builds the worker W on the test app and calls its doWork directly inside runBlocking, with
     * no WorkManager scheduling or constraints, and returns the worker's Result.
     */
    private inline fun <reified W : CoroutineWorker> work() =
        runBlocking { TestListenableWorkerBuilder.from(app, W::class.java).build().doWork() }
    /**
     * Polls cond up to 100 times, sleeping 100 ms after each miss, so it gives up after about 10
     * s. any stops at the first true and returns whether cond ever held.
     */
    private fun waitFor(cond: () -> Boolean) = (1..100).any { cond() || run { Thread.sleep(100); false } }
    /**
     * A stub aircraft with callsign FORTE11 at 55.0, 22.0, which the Baltic preset picks up. Only
     * the hex changes between tests, so each test's aircraft stays distinct.
     */
    private fun forte(icao: String) = StubAircraft(icao, "FORTE11", "X", 55.0, 22.0, 9000.0, 200.0, 90.0)

    @Test fun trackingWorkerSavesNotifiesAndPostsToChat() = runBlocking {
        TestServers.openSky.setAircraft(listOf(forte("4ca111")))
        // Chat posting is switched on and the device registered first, so the worker has a backend
        // identity to post the detection under.
        app.prefs.setAutoChatPost(true)
        app.backendRepository.ensureRegistered()
        assertEquals(ListenableWorker.Result.success(), work<AircraftTrackingWorker>())
        // observeRecent is a flow; first() takes its current snapshot, which must hold exactly
        // this one detection.
        assertEquals("FORTE11", app.repository.observeRecent().first().single().callsign)
        assertEquals(DetectorApp.CHANNEL_DETECTION, notified("FORTE11").single().channelId)
        // mine marks messages sent from this device; the loaded page must contain one that names
        // the callsign.
        assertTrue(app.backendRepository.loadChat(0, "general").getOrThrow().any { it.mine && "FORTE11" in it.text })

        // Second round: notifications are cleared and quiet hours set from 23 to 7, a span that
        // wraps midnight. The worker then runs under atLocalHour(1), an hour inside that span, so
        // it must post nothing.
        nm.cancelAll()
        app.prefs.setQuietHoursEnabled(true)
        app.prefs.setQuietHours(23, 7)
        atLocalHour(1) { work<AircraftTrackingWorker>() }
        assertTrue(notifications.isEmpty())
    }

    @Test fun trackingAlarmsOnTriggerCallsignAndCriticalNearMyCity() = runBlocking {
        TestServers.openSky.setAircraft(listOf(forte("4ca112"), StubAircraft("4ca113", "AFL123", "X", 58.0, 25.0, 9000.0, 200.0, 90.0)))
        // Military notifications are off, and the trigger list comes with spaces and an empty
        // trailing entry. AFL123 alarming shows the entries are trimmed and matched regardless of
        // case. FORTE11 staying silent shows the empty entry matches nothing.
        app.prefs.setNotifMilitary(false)
        app.prefs.setTriggerCallsigns(" afl1 , ")
        work<AircraftTrackingWorker>()
        assertEquals(DetectorApp.CHANNEL_CRITICAL, notified("AFL123").single().channelId)
        assertTrue(notified("FORTE11").isEmpty())

        // With a home city set near the aircraft (radius argument 200), FORTE11 turns critical
        // even with military notifications off. Both aircraft then share one notification, titled
        // with FORTE11 plus "и ещё 1" for the other.
        app.prefs.setMyCity("Калининград", 54.7, 20.5, 200.0)
        work<AircraftTrackingWorker>()
        assertEquals(DetectorApp.CHANNEL_CRITICAL, notified("FORTE11 и ещё 1").single().channelId)
    }

    @Test fun pollingWorkerNotifiesChosenRegionsAndAcks() = runBlocking {
        // The nanoTime stamp makes these alert titles unique on the shared backend.
        val stamp = System.nanoTime()
        backend.addAlert("Белгородская обл.", "bel$stamp", regionId = "belgorod")
        backend.addAlert("Курская обл.", "kur$stamp", regionId = "kursk")
        // Only belgorod is chosen, so the Kursk alert must stay silent.
        app.prefs.setAlertRegionIds(setOf("belgorod"))
        work<AlertsPollingWorker>()
        assertEquals(DetectorApp.CHANNEL_DRONE, notified("bel$stamp").single().channelId)
        assertTrue(notified("kur$stamp").isEmpty())
        // After notifying, the worker acknowledges what it fetched. None of this test's alerts is
        // still pending, and the last-seen timestamp has moved past zero.
        assertTrue(app.backendRepository.loadPendingAlerts().getOrThrow().none { "$stamp" in it.title })
        assertTrue(app.prefs.lastSeenAlertTs.first() > 0)

        // Second round: muting silences the plain Belgorod alert. Yet a Kursk alert inside the
        // home city's radius (30) still notifies, with the city name as a title prefix, even
        // though Kursk is not a chosen region.
        app.prefs.setAlertsMuted(true)
        backend.addAlert("Белгородская обл.", "mut$stamp", regionId = "belgorod")
        backend.addAlert("Курская обл.", "city$stamp", regionId = "kursk", lat = 51.73, lon = 36.19)
        app.prefs.setMyCity("Курск", 51.7, 36.2, 30.0)
        work<AlertsPollingWorker>()
        assertTrue(notified("mut$stamp").isEmpty())
        assertTrue(notified("Курск: city$stamp").isNotEmpty())
    }

    @Test fun foregroundServiceNotifiesAlertsFromTheWebSocket() = runBlocking {
        val title = "fg" + System.nanoTime()
        // UNDISPATCHED starts collecting before the service is created, so the Connected event
        // cannot slip past. The test's alert is created only once the socket is connected.
        val watcher = launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            app.backendWs.events.collect { if (it is WsEvent.Connected) backend.addAlert("Курская обл.", title, regionId = "kursk") }
        }
        // create plus startCommand runs the service's start path, which must put it in the
        // foreground with a notification on the service channel.
        val service = Robolectric.buildService(AlertsForegroundService::class.java).create().startCommand(0, 1)
        try {
            assertEquals(DetectorApp.CHANNEL_SERVICE, shadowOf(service.get()).lastForegroundNotification.channelId)
            // The alert notification arrives asynchronously from the socket; waitFor allows about
            // 10 s for it.
            assertTrue(waitFor { notified(title).isNotEmpty() })
        } finally {
            // Teardown stops the collector, destroys the service and then stops the socket, which
            // otherwise outlives the test inside the app.
            watcher.cancel()
            service.destroy()
            app.backendWs.stop()
        }
    }

    @Test fun dailyDigestCountsTheLastDay() = runBlocking {
        val now = System.currentTimeMillis()
        // One detection an hour old and one two days old. 86_400_000 ms is one day, so only the
        // first falls within the last day and the text starts with "Обнаружений: 1,".
        app.database.detectionDao().insertAll(listOf(detection("ae0001", now - 3_600_000), detection("ae0002", now - 2 * 86_400_000L)))
        work<DailyDigestWorker>()
        val digest = notifications.single()
        assertEquals(DetectorApp.CHANNEL_DETECTION, digest.channelId)
        assertTrue(digest.extras.getString(Notification.EXTRA_TEXT)!!.startsWith("Обнаружений: 1,"))

        nm.cancelAll()
        // With the daily digest turned off in prefs, the same worker posts nothing.
        app.prefs.setDailyDigest(false)
        work<DailyDigestWorker>()
        assertTrue(notifications.isEmpty())
    }

    @Test fun databaseUpdateLoadsExtraHexesAndPrunesOldDetections() = runBlocking {
        val dao = app.database.detectionDao()
        // A detection 40 days old, which the update must prune: the table is empty at the end.
        dao.insertAll(listOf(detection("ae0003", System.currentTimeMillis() - 40 * 86_400_000L)))
        // The extra hexes sit as JSON in prefs, and the stub aircraft with that hex is not
        // military until the worker runs. The JSON hex is upper case and the feed's is lower case,
        // so the lookup ignores case.
        app.prefs.setExtraHexJson("""[{"hex":"7A0B1C","country":"Тест","operator":"Test AF","type":null}]""")
        TestServers.openSky.setAircraft(listOf(StubAircraft("7a0b1c", "ZZZ1", "X", 55.0, 22.0, 9000.0, 200.0, 90.0)))
        assertFalse(app.repository.fetchInRegion(RegionPresets.BALTIC).single().isMilitary)
        work<DatabaseUpdateWorker>()
        try {
            assertEquals("Test AF", app.repository.fetchInRegion(RegionPresets.BALTIC).single().military?.operator)
        } finally {
            // RemoteHexDatabase is process-wide state; reloading it with an empty array keeps the
            // Test AF entry out of later tests.
            RemoteHexDatabase.reload("[]")
        }
        assertEquals(0, dao.count())
    }

    @Test fun journalRecordsDetectionsForExportAndClear() = runBlocking {
        // The journal service is started first and the detection inserted afterwards, so the
        // callsign can reach the file only because the running service picks up the new row.
        val service = Robolectric.buildService(JournalService::class.java).create().startCommand(0, 1)
        try {
            app.database.detectionDao().insertAll(listOf(detection("ae0004", System.currentTimeMillis())))
            assertTrue(waitFor { JournalService.journalFile(app).let { it.exists() && "CS-ae0004" in it.readText() } })
            // export returns a file in a directory named reports that holds the journal text;
            // after clear it returns null.
            val exported = JournalService.export(app)!!
            assertTrue(exported.parentFile!!.name == "reports" && "CS-ae0004" in exported.readText())
            JournalService.clear(app)
            assertNull(JournalService.export(app))
        } finally {
            service.destroy()
        }
    }

    /**
     * CountingPdfDocument shadows the PDF document here, so the written file holds only a page
     * count ("%PDF pages=1") rather than a real PDF.
     */
    @Config(shadows = [CountingPdfDocument::class])
    @Test fun weeklyReportWritesThePdfAndNotifies() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The reports directory is emptied first, so listFiles().single() sees only this run's
        // file.
        val dir = File(app.filesDir, "reports").apply { deleteRecursively() }
        // With no detections the worker still succeeds, but nothing is notified.
        assertEquals(ListenableWorker.Result.success(), work<WeeklyReportWorker>())
        assertTrue(notifications.isEmpty())
        // One detection a day old, inside the week, gives a one-page report; the notification's
        // text is the PDF's file name.
        app.database.detectionDao().insertAll(listOf(detection("ae0005", System.currentTimeMillis() - 86_400_000L)))
        assertEquals(ListenableWorker.Result.success(), work<WeeklyReportWorker>())
        val pdf = dir.listFiles()!!.single()
        assertEquals("%PDF pages=1", pdf.readText())
        assertEquals(pdf.name, notified("Еженедельный отчёт").single().extras.getString(Notification.EXTRA_TEXT))
    }

    /**
     * A detection row with a fixed Baltic position; only the hex and the time vary. The callsign
     * is "CS-" plus the hex, so journal and export contents can be searched for it.
     */
    private fun detection(icao: String, at: Long) = DetectionEntity(
        icao24 = icao, callsign = "CS-$icao", country = "США", operator = "USAF", typeHint = "—", confidence = "HIGH",
        reason = "", latitude = 55.0, longitude = 22.0, altitudeM = 9000.0, velocityMs = 200.0, track = 90.0,
        regionId = "baltic", detectedAt = at,
    )

    /**
     * Depth-first walk that collects the text of every TextView. A TextView yields its own text, a
     * ViewGroup flattens its children, and any other view or null yields an empty list.
     */
    private fun texts(v: View?): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()

    @Test fun widgetShowsTheLastSavedDetection() = runBlocking {
        TestServers.openSky.setAircraft(listOf(forte("4ca115")))
        // Fetches the feed for the Baltic preset and saves it, so the widget has a last detection
        // to show.
        app.repository.saveDetections(RegionPresets.BALTIC, app.repository.fetchInRegion(RegionPresets.BALTIC))
        // Composes the Glance widget into RemoteViews and inflates them under a FrameLayout,
        // giving plain views whose texts can be read.
        val view = LanvavoWidget().compose(app).apply(app, FrameLayout(app))
        // The collected texts serve as the failure message, showing what was drawn instead.
        assertTrue(texts(view).toString(), "FORTE11" in texts(view))
    }

    @Test fun theInAppRefreshRedrawsAPlacedWidget() {
        // Glance's list of placed widgets and the WorkManager that runs their sessions are
        // process-wide and would still be an earlier test's app's: this app gets its own.
        for (f in listOf("sDelegatedInstance", "sDefaultInstance")) ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, f, null)
        ReflectionHelpers.setStaticField(GlanceAppWidgetManager::class.java, "dataStoreSingleton", null)
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField<Any>(GlanceAppWidgetManager::class.java, "appManagerDataStore\$delegate"), "INSTANCE", null)
        // Registers widget id 1 as bound to this app's receiver, so Glance sees one placed widget
        // to update.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.addBoundWidget(1, AppWidgetProviderInfo().apply { provider = ComponentName(app, LanvavoWidgetReceiver::class.java) })
        TestServers.openSky.setAircraft(listOf(forte("4ca116")))
        val vm = DetectorViewModel(app.repository, app.prefs, LocationProvider(app), app.backendRepository, 33)
        try {
            // refresh must lead to widget 1's views showing FORTE11. The wait idles the main
            // looper 100 ms at a time until they do.
            vm.refresh()
            // The widget's own session draws it on frames of the looper's clock.
            com.lanvavo.detector.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); "FORTE11" in texts(widgets.getViewFor(1)) }
        } finally {
            // Nothing clears this hand-built view model, so its scope is cancelled directly to
            // stop the work it launched.
            vm.viewModelScope.cancel()
        }
    }
}
