/*
 * Opens MainActivity on the settings screen through "Ещё" then "Настройки" before each test and
 * takes the activity's DetectorViewModel. Tests tap settings by label and then check the prefs,
 * the ViewModel state and the stub servers: display toggles, the aircraft region, quiet hours,
 * chat avatar and colour, periodic REACTOR posting and clearing history. stop() removes the
 * activity and stops the socket.
 */
package com.lanvavo.detector.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.offMain
import com.lanvavo.detector.MainActivity
import com.lanvavo.detector.atLocalHour
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.until
import com.lanvavo.detector.launchApp
import com.lanvavo.detector.viewModel
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import org.robolectric.android.controller.ActivityController
import com.lanvavo.detector.leave
import com.lanvavo.detector.viewmodel.DetectorViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubAircraft
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val servers = TestServers.install()
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var vm: DetectorViewModel
    /** The activity goes, and its ViewModels' loops with it. */
    @After fun stop() { screen.leave(); app.backendWs.stop() }

    /** The app's settings screen: "Ещё", then "Настройки". */
    @org.junit.Before fun show() {
        screen = compose.launchApp(app, "Ещё", "Настройки")
        vm = screen.viewModel()
    }


    /**
     * Scrolls the node into view, then calls its click action directly.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Test fun togglesWriteThePrefsAndTheViewModelFollows() {
        // Each tap flips one toggle or picks one option, and the checks below expect the changed
        // values.
        tap("Критические события и тревоги")
        tap("Светлая")
        tap("Метрические единицы (м)")   // stored default is metric
        tap("узлы")
        // The speed unit and metric toggle should reach the ViewModel.
        compose.until { vm.state.value.speedUnit == "kts" && !vm.state.value.unitsMetric }
        runBlocking {
            assertFalse(app.prefs.notifCritical.first())
            assertEquals("light", app.prefs.themeMode.first())
        }
    }

    /**
     * Picking the "Чёрное море" region limits a refresh to aircraft inside it and saves its
     * military detection.
     */
    @Test fun anotherAircraftRegionChangesWhatRefreshFetchesAndSaves() {
        // Two aircraft lie in the Black Sea and one in the Baltic.
        servers.openSky.setAircraft(listOf(
            StubAircraft("4ca111", "FORTE12", "X", 43.0, 34.0, 9000.0, 200.0, 90.0),   // Black Sea
            StubAircraft("4ca333", "AFL200", "X", 44.0, 35.0, 9000.0, 200.0, 90.0),    // Black Sea, civil
            StubAircraft("ae0001", "RCH1", "X", 56.0, 20.0, 9000.0, 200.0, 90.0),      // Baltic
        ))
        tap("Чёрное море")
        compose.until { vm.state.value.region.id == "black_sea" }
        // Refreshes only after the region change has reached the ViewModel.
        vm.refresh()
        compose.until { vm.state.value.aircraftAll.map { it.icao24 }.toSet() == setOf("4ca111", "4ca333") }
        val s = vm.state.value
        // Of the two Black Sea aircraft only FORTE12 is military, and the session counts expect it
        // as both a military aircraft and a drone.
        assertEquals(listOf("4ca111"), s.aircraftMilitary.map { it.icao24 })
        assertEquals(1, s.sessionMilitary)
        assertEquals(1, s.sessionDrones)
        compose.until { runBlocking { app.repository.historyForIcao24("4ca111") }.isNotEmpty() }
    }

    @Test fun quietHoursTwentyThreeToSevenCoverOneOClockNotNoon() {
        // Starting from 9–17 makes the slider moves to 23 and 7 a real change.
        compose.offMain { app.prefs.setQuietHours(9, 17) }
        tap("Тихие часы")
        val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        // The two hour sliders appear after the quiet-hours toggle is on.
        compose.waitUntil(10_000) { compose.onAllNodes(slider).fetchSemanticsNodes().size == 2 }
        // The first slider sets the start hour and the second the end hour.
        compose.onAllNodes(slider)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(23f) }
        compose.onAllNodes(slider)[1].performSemanticsAction(SemanticsActions.SetProgress) { it(7f) }
        compose.until { runBlocking { app.prefs.quietStartHour.first() == 23 && app.prefs.quietEndHour.first() == 7 } }
        // Hours 23 to 7 wrap past midnight, so one o'clock is quiet and noon is not.
        assertTrue(atLocalHour(1) { runBlocking { app.prefs.isQuietHoursNow() } })
        assertFalse(atLocalHour(12) { runBlocking { app.prefs.isQuietHoursNow() } })
    }

    @Test fun everyChatAvatarAndColourCanBeChosen() {
        compose.onNodeWithText("Ник в чате").performScrollTo()   // the screen, just below the avatar and colour rows
        for (choice in listOf("🐺", "#B388FF")) {
            val chip = compose.onNodeWithText(choice).performScrollTo().assertIsDisplayed()
            // Its label has the room it needs: a row squeezed into the screen's width cuts it.
            val label = mutableListOf<TextLayoutResult>().also { chip.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
            // maxIntrinsicWidth is the width the text needs without wrapping; anything wider than
            // the laid-out label means it was cut.
            assertTrue(label.multiParagraph.maxIntrinsicWidth <= label.size.width)
            chip.performClick()
        }
        compose.until { runBlocking { app.prefs.chatAvatar.first() == "🐺" && app.prefs.chatColor.first() == "#B388FF" } }
    }

    /**
     * Turning on REACTOR sharing posts again after each period, and turning it off stops the posts
     * and the pref.
     */
    @Test fun reactorBroadcastPostsEveryPeriodUntilSwitchedOff() {
        // The last six digits of nanoTime keep the nickname unique between runs.
        val nick = "sky" + System.nanoTime().toString().takeLast(6)
        // Registers this device under nick, so its reactor posts can be found by nickname.
        runBlocking { app.backendRepository.ensureRegistered(nick).getOrThrow() }
        // The time stamp of this nickname's active reactor post, or null if there is none.
        fun lastPost() = runBlocking { app.backendRepository.loadReactorActive().getOrThrow() }.firstOrNull { it.nickname == nick }?.ts
        tap("Делиться моим небом (REACTOR)")
        compose.until { lastPost() != null }
        val first = lastPost()
        // Moves the main looper 16 s ahead, so the next periodic post is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        compose.until { lastPost() != first }

        tap("Делиться моим небом (REACTOR)")
        compose.until { !vm.state.value.reactorBroadcasting }
        // The wait lets any post already in flight land before the last time stamp is sampled.
        Thread.sleep(300)
        val last = lastPost()
        // After another 16 s the time stamp must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        Thread.sleep(500)
        assertEquals(last, lastPost())
        assertFalse(runBlocking { app.prefs.reactorBroadcasting.first() })
    }

    /**
     * Clearing history removes the saved detection of the refreshed aircraft.
     */
    @Test fun clearHistoryEmptiesTheDetections() {
        servers.openSky.setAircraft(listOf(StubAircraft("4ca222", "FORTE13", "X", 56.0, 20.0, 9000.0, 200.0, 90.0)))
        vm.refresh()
        // The refresh has to save the detection before clearing can be checked.
        compose.until { runBlocking { app.repository.historyForIcao24("4ca222") }.isNotEmpty() }
        tap("Очистить историю обнаружений")
        compose.until { runBlocking { app.repository.historyForIcao24("4ca222") }.isEmpty() }
    }
}
