/*
 * Runs the app's main activity on a chosen tab against the test backend and checks the alerts
 * features. These are listing, refresh and the region filter, posting as an approved reporter,
 * alarms from alerts that arrive over the web socket, and threat-map markers. show launches the
 * app, keeps its controller for teardown and waits until the AlertsViewModel has finished its
 * first load. The tests then change the backend or prefs underneath and poll for the outcome with
 * the Compose rule's waits and the until helper. The activity and the socket are stopped after
 * each test.
 */
package com.lanvavo.detector.ui

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.MainActivity
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.until
import com.lanvavo.detector.offMain
import com.lanvavo.detector.launchApp
import com.lanvavo.detector.viewModel
import com.lanvavo.detector.leave
import com.lanvavo.detector.viewmodel.AlertsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AlertsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val backend = TestServers.backend
    private val tag = System.nanoTime().toString().takeLast(7)
    /**
     * Set by show; it stays null when a test fails before launching, so close skips leaving the
     * activity.
     */
    private var screen: ActivityController<MainActivity>? = null

    /** The activity (its ViewModels' loops with it) and the socket outlive the test unless stopped. */
    @After fun close() {
        screen?.leave()
        app.backendWs.stop()
    }

    /** The app on [tab] (the Alerts tab is the first one), once the alerts' first load is done. */
    private fun show(tab: String = "Тревоги"): AlertsViewModel {
        // The controller is stored before any wait, so close can still leave the activity if the
        // load never finishes.
        val s = compose.launchApp(app, tab).also { screen = it }
        // The spinner of a load still running is an endless animation that keeps Compose from idling.
        return s.viewModel<AlertsViewModel>().also { vm -> compose.until { !vm.state.value.loading } }
    }


    /**
     * Whether any node contains text, matched as a substring.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun listsRefreshesAndFiltersByRegion() {
        backend.addAlert("Белгород", "Бел $tag", regionId = "belgorod")
        backend.addAlert("Курск", "Кур $tag", regionId = "kursk")
        show()
        compose.waitUntil(10_000) { shown("Бел $tag") && shown("Кур $tag") }
        app.backendWs.stop()   // from here on only the refresh brings new alerts
        backend.addAlert("Курск", "Ещё $tag", regionId = "kursk")
        // "⟳" is the refresh button.
        compose.onNodeWithText("⟳").performClick()
        compose.waitUntil(10_000) { shown("Ещё $tag") }

        // Picks the Belgorod region from the dropdown. The list drops the Kursk alerts, and the
        // choice is saved to prefs as the set of region ids.
        compose.onNodeWithText("Вся РФ ▾").performClick()
        compose.onNodeWithText("Белгородская обл.").performClick()
        compose.waitUntil(10_000) { !shown("Кур $tag") && !shown("Ещё $tag") }
        compose.onNodeWithText("Бел $tag").assertExists()
        assertEquals(setOf("belgorod"), runBlocking { app.prefs.alertRegionIds.first() })
    }

    @Test fun anApprovedReporterPostsFromBothReportForms() {
        val repo = app.backendRepository
        val nick = "rep$tag"; val boss = "boss$tag"
        // Builds an approved reporter: register and apply, create an admin and sign in as it to
        // approve, then sign back in as the reporter so the app acts as them.
        val id = runBlocking {
            val id = repo.registerAccount(nick, "secret1").getOrThrow().id
            repo.applyReporter("очевидец").getOrThrow()
            backend.createAccount(boss, "secret1", role = "admin")
            repo.loginAccount(boss, "secret1").getOrThrow()
            repo.adminApproveReporter(id).getOrThrow()
            repo.loginAccount(nick, "secret1").getOrThrow()
            id
        }
        // Sets the reporter status directly in the backend's account table, under its lock, to
        // control how the server answers the report.
        fun serverSays(status: String) = synchronized(backend.lock) { backend.accounts[id]!!.reporterStatus = status }
        show()
        compose.onNodeWithText("Сообщить о БПЛА").performClick()
        compose.onNodeWithText("Область *").performTextInput("Белгород")
        compose.onNodeWithText("Описание *").performTextInput("Гул над полем $tag")
        // The chosen type becomes the report's title, as checked at the end.
        compose.onNodeWithText("Ракета").performClick()
        // The server's refusal shows in the dialog, which keeps the typed report for another try.
        serverSays("pending")
        compose.onNodeWithText("Отправить").performClick()
        // While the status is pending, the server's 403 shows in the dialog.
        compose.waitUntil(10_000) { shown("403") }
        compose.onNodeWithText("Гул над полем $tag").assertExists()
        serverSays("approved")
        compose.onNodeWithText("Отправить").performClick()
        compose.waitUntil(10_000) { shown("Гул над полем $tag") && shown("Репорт отправлен: Белгород") }

        compose.onNodeWithText("📣 Оповещение").performClick()
        compose.onNodeWithText("Комментарий (по желанию)").performTextInput("Низко над рекой $tag")
        compose.onNodeWithText("📣 ОТПРАВИТЬ ОПОВЕЩЕНИЕ").performClick()
        // Sending without a region first brings up the prompt; after the region and type are
        // picked, the send goes through.
        compose.onNodeWithText("Выберите регион").assertExists()
        compose.onNodeWithText("Регион:", substring = true).performClick()
        compose.onNodeWithText("Курская обл.").performClick()
        compose.onNodeWithText("FPV-дрон").performClick()
        compose.onNodeWithText("📣 ОТПРАВИТЬ ОПОВЕЩЕНИЕ").performClick()
        compose.waitUntil(10_000) { shown("Спасибо! Оповещение отправлено") }
        compose.onNodeWithText("(кого разбудили: ", substring = true).assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("← К тревогам").performClick()
        // Back on the alerts list, the posted alert appears.
        compose.waitUntil(10_000) { shown("Низко над рекой $tag") }

        val posted = runBlocking { repo.loadAlerts().getOrThrow() }
        // Exactly one alert has the comment even though "send" was tapped twice. Its region,
        // region id and type fpv come from the choices made in the form.
        assertEquals(1, posted.count { it.body == "Низко над рекой $tag" })
        posted.first { it.body == "Низко над рекой $tag" }.run { assertEquals(listOf("Курская обл.", "kursk", "fpv"), listOf(region, regionId, type)) }
        posted.first { it.body == "Гул над полем $tag" }.run { assertEquals("Белгород" to "Ракета", region to title) }
    }

    @Test fun aNewAlertOverTheWebSocketRaisesTheAlarmAsSettingsSay() {
        val vm = show()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Alarm notifications carry the alert title as their text.
        fun alarmed(title: String) = nm.allNotifications.any { it.extras.getString("android.text") == title }
        // Re-sent every 50 looks until the socket is up and the alert comes through it.
        fun push(title: String, arrived: () -> Boolean) { var looks = 0
            // looks counts the polls. On looks 0, 50, 100 and so on, the alert is added again if
            // it has not yet arrived.
            compose.until { if (looks++ % 50 == 0 && !arrived()) backend.addAlert("Курская обл.", title); arrived() } }

        push("Дроны $tag") { alarmed("Дроны $tag") }
        val n = nm.allNotifications.first { it.extras.getString("android.text") == "Дроны $tag" }
        assertEquals(DetectorApp.CHANNEL_DRONE, n.channelId)
        assertEquals("Курская обл., тревога", n.extras.getString("android.title"))
        assertEquals("Дроны $tag", vm.state.value.alerts.first().title)   // the newest on top

        // With critical notifications off, the second alert still reaches the view model but must
        // raise no notification.
        compose.offMain { app.prefs.setNotifCritical(false) }
        push("Тихо $tag") { vm.state.value.alerts.any { it.title == "Тихо $tag" } }
        // One more pass of until lets work started by the arrival finish before the absence is
        // checked.
        compose.until { true }
        assertTrue(!alarmed("Тихо $tag"))
    }

    @Test fun threatMapShowsAMarkerPerActiveAlert() {
        backend.addAlert("Белгород", "Карта $tag", regionId = "belgorod", lat = 50.6, lon = 36.6)
        // The all-clear alert has coordinates too, yet must get no marker.
        backend.addAlert("Курск", "Отбой $tag", severity = "clear", lat = 51.7, lon = 36.2)
        show("Карта")
        val activity = screen!!.get()
        // Walks the activity's view tree one level at a time, mapping each level to its children
        // until a level is empty. The first MapView found gives its Marker overlays, or none while
        // no map exists yet. Turning off its data connection stops tile downloads.
        fun markers() = generateSequence(listOf(activity.window.decorView)) { vs -> vs.flatMap { v ->
            (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<org.osmdroid.views.MapView>().firstOrNull()
            ?.also { it.setUseDataConnection(false) }?.overlays.orEmpty().filterIsInstance<org.osmdroid.views.overlay.Marker>()
        compose.until { markers().any { it.snippet == "Карта $tag" } }
        assertTrue(markers().none { it.snippet == "Отбой $tag" })
    }
}
