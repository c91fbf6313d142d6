package com.lanvavo.detector.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.leave
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.viewmodel.ChatState
import com.lanvavo.detector.viewmodel.DetectorViewModel
import com.lanvavo.detector.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubAircraft
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val servers = TestServers.install()
    private val vm = DetectorViewModel(app.repository, app.prefs, LocationProvider(app), app.backendRepository, 33)
    private val screen = Robolectric.buildActivity(ComponentActivity::class.java)
    /** Its loops and the screen outlive the test unless stopped, and would keep later tests from idling. */
    @After fun stop() {
        vm.viewModelScope.cancel()
        screen.leave()
    }

    /** The settings screen wired as RootScreen wires it (services of the background work left out). */
    @org.junit.Before fun show() {
        screen.setup().get().setContent {
            val scope = LocalLifecycleOwner.current.lifecycleScope
            val p = app.prefs
            SettingsScreen(
                vm.state.collectAsState().value, onClearHistory = { vm.clearHistory() },
                chatAvatar = null, onChatAvatarChange = {}, chatColor = null, onChatColorChange = {},
                chatState = ChatState(), onChatLogout = {},
                ttsEnabled = false, notifMilitary = true, notifCritical = p.notifCritical.collectAsState(true).value,
                notifDrone = true, notifFavorites = true, notifForeground = false, journalEnabled = false, dailyDigest = true,
                myCity = p.myCity.collectAsState(com.lanvavo.detector.data.UserPrefsStore.MyCity("", 0.0, 0.0, 50.0)).value,
                alarmOnDroneCity = true, alarmOnCritInRadius = false, triggerCallsigns = "", autoChatPost = false, ttsRadio = false,
                themeMode = p.themeMode.collectAsState("system").value, unitsMetric = p.unitsMetric.collectAsState(true).value,
                speedUnit = p.speedUnit.collectAsState("kmh").value, vibrateCrit = true, autoCenterCrit = false, showCivilian = true,
                mapTiles = "mapnik", onCycleMapTiles = {}, onGeozoneChange = GeozoneSetter(vm),
                onAutoRefreshInAppChange = AutoRefreshInAppToggle(vm), onAutoRefreshBackgroundChange = AutoRefreshBackgroundToggle(vm),
                onRegionSelect = SelectRegion(vm), onRemoveFavorite = {}, onToggleBroadcast = { vm.toggleReactor() },
                onNotifCriticalChange = NotifCriticalToggle(scope, app), onThemeModeChange = ThemeModeChange(scope, app),
                onUnitsMetricChange = UnitsMetricToggle(scope, app), onSpeedUnitChange = SpeedUnitChange(scope, app),
            )
        }
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Test fun togglesWriteThePrefsAndTheViewModelFollows() {
        tap("Критические события и тревоги")
        tap("Светлая")
        tap("Метрические единицы (м)")   // stored default is metric
        tap("узлы")
        waitFor { vm.state.value.speedUnit == "kts" && !vm.state.value.unitsMetric }
        runBlocking {
            assertFalse(app.prefs.notifCritical.first())
            assertEquals("light", app.prefs.themeMode.first())
        }
    }

    @Test fun anotherAircraftRegionChangesWhatRefreshFetches() {
        servers.openSky.setAircraft(listOf(
            StubAircraft("4ca111", "FORTE12", "X", 43.0, 34.0, 9000.0, 200.0, 90.0),   // Black Sea
            StubAircraft("ae0001", "RCH1", "X", 56.0, 20.0, 9000.0, 200.0, 90.0),      // Baltic
        ))
        tap("Чёрное море")
        waitFor { vm.state.value.region.id == "black_sea" }
        vm.refresh()
        waitFor { vm.state.value.aircraftAll.isNotEmpty() }
        assertEquals(listOf("4ca111"), vm.state.value.aircraftAll.map { it.icao24 })
    }

    @Test fun quietHoursTwentyThreeToSevenCoverOneOClockNotNoon() {
        runBlocking { app.prefs.setQuietHours(9, 17) }
        tap("Тихие часы")
        val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        compose.waitUntil(10_000) { compose.onAllNodes(slider).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(slider)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(23f) }
        compose.onAllNodes(slider)[1].performSemanticsAction(SemanticsActions.SetProgress) { it(7f) }
        waitFor { runBlocking { app.prefs.quietStartHour.first() == 23 && app.prefs.quietEndHour.first() == 7 } }
        assertTrue(quietAt(1))
        assertFalse(quietAt(12))
    }

    /** isQuietHoursNow() with the default time zone shifted so that local time reads [hour]:xx. */
    private fun quietAt(hour: Int): Boolean {
        val saved = TimeZone.getDefault()
        val shift = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(shift)))
        try { return runBlocking { app.prefs.isQuietHoursNow() } } finally { TimeZone.setDefault(saved) }
    }

    @Test fun reactorBroadcastPostsEveryPeriodUntilSwitchedOff() {
        val nick = "sky" + System.nanoTime().toString().takeLast(6)
        runBlocking { app.backendRepository.ensureRegistered(nick).getOrThrow() }
        fun lastPost() = runBlocking { app.backendRepository.loadReactorActive().getOrThrow() }.firstOrNull { it.nickname == nick }?.ts
        tap("Делиться моим небом (REACTOR)")
        waitFor { lastPost() != null }
        val first = lastPost()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitFor { lastPost() != first }

        tap("Делиться моим небом (REACTOR)")
        waitFor { !vm.state.value.reactorBroadcasting }
        Thread.sleep(300)
        val last = lastPost()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        Thread.sleep(500)
        assertEquals(last, lastPost())
        assertFalse(runBlocking { app.prefs.reactorBroadcasting.first() })
    }

    @Test fun clearHistoryEmptiesTheDetections() {
        servers.openSky.setAircraft(listOf(StubAircraft("4ca222", "FORTE13", "X", 56.0, 20.0, 9000.0, 200.0, 90.0)))
        vm.refresh()
        waitFor { runBlocking { app.repository.historyForIcao24("4ca222") }.isNotEmpty() }
        tap("Очистить историю обнаружений")
        waitFor { runBlocking { app.repository.historyForIcao24("4ca222") }.isEmpty() }
    }
}
