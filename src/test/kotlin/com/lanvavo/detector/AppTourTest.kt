/*
 * Drives the whole app under Robolectric with the Compose test APIs. Each test gets a freshApp
 * with a synchronous test WorkManager and launches MainActivity through ActivityScenario. It then
 * waits on visible text rather than fixed delays. The tests cover the privacy and onboarding flow,
 * every More destination, the update download and the theme's colour schemes. close shuts the
 * activity and the app's WebSocket after each test, so the next one can find Compose idle.
 */
package com.lanvavo.detector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import com.lanvavo.detector.ui.MoreDestination
import com.lanvavo.detector.ui.theme.LanvavoTheme
import com.lanvavo.detector.ui.title
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper

/**
 * The app as Android starts it (DetectorApp, then MainActivity) against the replacement servers.
 * `mvn -B test -Dtest=AppTourTest` is the README's start command: it walks a first launch and every
 * tab, and writes a PNG of each tab to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTourTest {
    /**
     * An empty rule: the tests launch their own activities, and the rule only finds their Compose
     * nodes and waits on them.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Built per test instance, so every test starts with empty preferences and an empty database.
     * The synchronous executor runs enqueued work at once on the thread that enqueues it.
     */
    private val app = freshApp().also {
        WorkManagerTestInitHelper.initializeTestWorkManager(it, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private var scenario: ActivityScenario<MainActivity>? = null
    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** A running activity keeps Compose busy (map, polling): close it and the app's socket for the next test. */
    @After fun close() {
        scenario?.close()
        app.backendWs.stop()
        // Runs what closing posted to the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Matches substrings, so a label inside a longer text counts; the test fails after 20 seconds
     * without a match.
     */
    private fun waitText(text: String) = compose.waitUntil("text $text", 20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun screenshot(scenario: ActivityScenario<MainActivity>, name: String) {
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val v = activity.window.decorView
            // createBitmap throws on a zero width or height, so the decor view must already be
            // laid out; the waitForIdle above gives it that chance.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            var result = -1
            PixelCopy.request(activity.window, bmp, { result = it }, Handler(Looper.getMainLooper()))
            // PixelCopy reports through a Handler on the main looper, so that looper must run
            // before result can leave -1.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(PixelCopy.SUCCESS, result)
            // Creates target/screens/ on first use; a later call with the same name overwrites the
            // PNG.
            val f = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${f.absolutePath}")
        }
    }

    @Test fun firstLaunchThenEveryTab() {
        val scenario = launch()
        waitText("Берегите себя")
        waitText("Принимаю")
        // The privacy screen comes first, and accepting it leads to onboarding, which is then
        // skipped.
        compose.onNodeWithText("Принимаю").performClick()
        waitText("Пропустить")
        compose.onNodeWithText("Пропустить").performClick()
        // Onboarding counts as done once the preference is stored. The looper runs on every poll
        // so that the edit posted by the click can finish.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { app.prefs.onboardingDone.first() } }
        waitText("Ещё")
        // Each pair is a tab label and a text its screen shows once it is open; "Борта" opens on
        // "Список".
        for ((tab, text) in listOf("Тревоги" to "Тревоги", "Карта" to "Карта", "Борта" to "Список", "Чат" to "Чат", "Ещё" to "Настройки")) {
            // onFirst, because more than one node may carry the same label.
            compose.onAllNodesWithText(tab).onFirst().performClick()
            waitText(text)
            screenshot(scenario, tab)
        }
    }

    @Test fun declineFinishesTheActivity() {
        var activity: Activity? = null
        launch().onActivity { activity = it }
        waitText("Не принимаю")
        compose.onNodeWithText("Не принимаю").performClick()
        // Declining closes the app, and the test passes once the activity is finishing.
        compose.waitUntil(10_000) { activity!!.isFinishing }
    }

    @Test fun secondLaunchGoesToTheTabsAndOpensEveryMoreEntry() {
        // Both flags are set before launch, so MainActivity skips privacy and onboarding and opens
        // on the tabs.
        runBlocking { app.prefs.setPrivacyAccepted(true); app.prefs.setOnboardingDone(true) }
        launch()
        waitText("Ещё")
        compose.onNodeWithText("Ещё").performClick()
        val content = mapOf(
            MoreDestination.Account to "Пароль", MoreDestination.Events to "Событий пока нет",
            MoreDestination.Reports to "Мониторинг и отчёты", MoreDestination.Departures to "Уникальных аэродромов",
            MoreDestination.Settings to "Уведомления", MoreDestination.Help to "поддержите его работу",
            MoreDestination.Privacy to "Политика конфиденциальности", MoreDestination.WhatsNew to "Версия 2.3.6",
            MoreDestination.Support to "Сообщение (баг, идея, отзыв)", MoreDestination.Shelters to "Бомбоубежища",
            MoreDestination.Admin to "Вход администратора",
        )
        // Every MoreDestination needs an expected text, so a new entry fails here until it is
        // added to the map.
        assertEquals(MoreDestination.entries.toSet(), content.keys)
        for ((d, text) in content) {
            // Scrolls the list to the entry first, because later entries may lie below the visible
            // part.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(d.title()))
            compose.onNodeWithText(d.title()).performClick()
            waitText(text)
            compose.onNodeWithContentDescription("Назад").performClick()
        }
    }

    @Test fun newerServerVersionDownloadsTheApkForTheInstaller() {
        // Raises the version the backend reports above the one restored at the end, which brings
        // up the update banner.
        TestServers.backend.setVersion(34, "2.4.0")
        runBlocking { app.prefs.setPrivacyAccepted(true); app.prefs.setOnboardingDone(true) }
        launch()
        waitText("Доступно обновление")
        compose.onNodeWithText("Обновить").performClick()
        // Passes once the app starts an ACTION_VIEW activity, which Robolectric records instead of
        // running.
        compose.waitUntil(20_000) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK must already be written under files/updates when the installer intent goes out.
        assertTrue(File(app.filesDir, "updates/update.apk").length() > 0)
        // Restores the version, because TestServers.backend is shared by later tests in this class
        // loader.
        TestServers.backend.setVersion(33, "2.3.6")
    }

    @Test fun themeSettingPicksTheColourScheme() {
        // A bare ComponentActivity, so only the theme is composed, without the app.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val backgrounds = mutableMapOf<String, Int>()
        activity.setContent {
            // Both modes are composed in one pass, and each records its scheme's background
            // colour.
            for (mode in listOf("light", "dark")) LanvavoTheme(mode) { backgrounds[mode] = MaterialTheme.colorScheme.background.toArgb() }
        }
        compose.waitForIdle()
        assertNotEquals(backgrounds["light"], backgrounds["dark"])
        // The dark background must also be darker than the light one, not just different.
        assertTrue(Color.luminance(backgrounds["dark"]!!) < Color.luminance(backgrounds["light"]!!))
    }
}
