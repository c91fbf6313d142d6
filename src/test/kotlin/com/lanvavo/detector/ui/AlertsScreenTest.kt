package com.lanvavo.detector.ui

import android.app.NotificationManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.leave
import com.lanvavo.detector.viewmodel.AlertsViewModel
import com.lanvavo.detector.waitFor
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.robolectric.android.controller.ActivityController
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AlertsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val backend = TestServers.backend
    private val tag = System.nanoTime().toString().takeLast(7)

    /** The socket, the ViewModels' loops and the screens outlive the test unless stopped. */
    @After fun close() {
        app.backendWs.stop()
        vms.forEach { it.viewModelScope.cancel() }
        screens.forEach { it.leave() }
    }
    private val screens = mutableListOf<ActivityController<ComponentActivity>>()
    private fun screen() = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { screens += it }.get()
    private val vms = mutableListOf<AlertsViewModel>()

    /** The Alerts tab as RootScreen hosts it, on DetectorApp's backend and prefs. */
    private fun show(vm: AlertsViewModel) {
        // The spinner of a load still running is an endless animation that keeps Compose from idling.
        waitFor { !vm.state.value.loading }
        vms += vm
        screen().setContent {
            val canPost = app.prefs.reporterStatus.collectAsState("none").value == "approved"
            AlertsScreen(vm.state.collectAsState().value, AlertsLoadAction(vm), canPost, {}, {})
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun listsRefreshesAndFiltersByRegion() {
        backend.addAlert("Белгород", "Бел $tag", regionId = "belgorod")
        backend.addAlert("Курск", "Кур $tag", regionId = "kursk")
        val vm = AlertsViewModel(app.backendRepository, app.backendWs)
        show(vm)
        compose.waitUntil(10_000) { shown("Бел $tag") && shown("Кур $tag") }
        app.backendWs.stop()   // from here on only the refresh brings new alerts
        backend.addAlert("Курск", "Ещё $tag", regionId = "kursk")
        compose.onNodeWithText("⟳").performClick()
        compose.waitUntil(10_000) { shown("Ещё $tag") }

        compose.onNodeWithText("Вся РФ ▾").performClick()
        compose.onNodeWithText("Белгородская обл.").performClick()
        compose.waitUntil(10_000) { !shown("Кур $tag") && !shown("Ещё $tag") }
        compose.onNodeWithText("Бел $tag").assertExists()
        assertEquals(setOf("belgorod"), runBlocking { app.prefs.alertRegionIds.first() })
    }

    @Test fun anApprovedReporterPostsFromBothReportForms() {
        val repo = app.backendRepository
        val nick = "rep$tag"; val boss = "boss$tag"
        runBlocking {
            val id = repo.registerAccount(nick, "secret1").getOrThrow().id
            repo.applyReporter("очевидец").getOrThrow()
            backend.createAccount(boss, "secret1", role = "admin")
            repo.loginAccount(boss, "secret1").getOrThrow()
            repo.adminApproveReporter(id).getOrThrow()
            repo.loginAccount(nick, "secret1").getOrThrow()
        }
        show(AlertsViewModel(repo, app.backendWs))

        compose.onNodeWithText("Сообщить о БПЛА").performClick()
        compose.onNodeWithText("Область *").performTextInput("Белгород")
        compose.onNodeWithText("Описание *").performTextInput("Гул над полем $tag")
        compose.onNodeWithText("Ракета").performClick()
        compose.onNodeWithText("Отправить").performClick()
        compose.waitUntil(10_000) { shown("Гул над полем $tag") && shown("Репорт отправлен: Белгород") }

        compose.onNodeWithText("📣 Оповещение").performClick()
        compose.onNodeWithText("Комментарий (по желанию)").performTextInput("Низко над рекой $tag")
        compose.onNodeWithText("📣 ОТПРАВИТЬ ОПОВЕЩЕНИЕ").performClick()
        compose.onNodeWithText("Выберите регион").assertExists()
        compose.onNodeWithText("Регион:", substring = true).performClick()
        compose.onNodeWithText("Курская обл.").performClick()
        compose.onNodeWithText("FPV-дрон").performClick()
        compose.onNodeWithText("📣 ОТПРАВИТЬ ОПОВЕЩЕНИЕ").performClick()
        compose.waitUntil(10_000) { shown("Спасибо! Оповещение отправлено") }
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("← К тревогам").performClick()
        compose.waitUntil(10_000) { shown("Низко над рекой $tag") }

        val posted = runBlocking { repo.loadAlerts().getOrThrow() }
        assertEquals(1, posted.count { it.body == "Низко над рекой $tag" })
        posted.first { it.body == "Низко над рекой $tag" }.run { assertEquals("kursk" to "fpv", regionId to type) }
        posted.first { it.body == "Гул над полем $tag" }.run { assertEquals("Белгород" to "Ракета", region to title) }
    }

    @Test fun aNewAlertOverTheWebSocketRaisesTheAlarmAsSettingsSay() {
        val vm = AlertsViewModel(app.backendRepository, app.backendWs).also { vms += it }
        val fired = Collections.synchronizedList(mutableListOf<String>())
        // RootScreen's collector: each new alert reads the settings afresh.
        GlobalScope.launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) {
            vm.newAlerts.collect { a ->
                val cfg = AlertAlarm.fromSettings(app.prefs.notifCritical.first(), app.prefs.vibrateCrit.first(),
                    app.prefs.ttsRadio.first(), app.prefs.ttsEnabled.first(), "Будь в ${a.region}")
                AlertAlarm.fire(app, cfg, "${a.region}, тревога", a.title)
                fired += a.title
            }
        }
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Re-sent each second until the socket is up and the alert comes through it.
        fun push(title: String) { var at = 0L
            waitFor { if (title !in fired && System.currentTimeMillis() > at) { backend.addAlert("Курская обл.", title); at = System.currentTimeMillis() + 1000 }; title in fired } }

        push("Дроны $tag")
        val n = nm.allNotifications.first { it.extras.getString("android.text") == "Дроны $tag" }
        assertEquals(DetectorApp.CHANNEL_DRONE, n.channelId)
        assertEquals("Курская обл., тревога", n.extras.getString("android.title"))

        runBlocking { app.prefs.setNotifCritical(false) }
        push("Тихо $tag")
        assertTrue(nm.allNotifications.none { it.extras.getString("android.text") == "Тихо $tag" })
    }

    @Test fun threatMapShowsAMarkerPerActiveAlert() {
        backend.addAlert("Белгород", "Карта $tag", regionId = "belgorod", lat = 50.6, lon = 36.6)
        backend.addAlert("Курск", "Отбой $tag", severity = "clear", lat = 51.7, lon = 36.2)
        val vm = AlertsViewModel(app.backendRepository, app.backendWs).also { vms += it }
        val activity = screen()
        activity.setContent { AlertsMapScreen(vm.state.collectAsState().value) }
        fun markers() = generateSequence(listOf(activity.window.decorView)) { vs -> vs.flatMap { v ->
            (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<org.osmdroid.views.MapView>().single()
            .also { it.setUseDataConnection(false) }.overlays.filterIsInstance<org.osmdroid.views.overlay.Marker>()
        waitFor { markers().any { it.snippet == "Карта $tag" } }
        assertTrue(markers().none { it.snippet == "Отбой $tag" })
        activity.finish()
    }
}
