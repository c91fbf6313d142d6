/*
 * Exercises the account screen inside a bare ComponentActivity against the test backend, with the
 * Compose test clock under manual control. show sets the content and turns auto-advance off. From
 * then on, time moves only in 100 ms steps through waitShown and settle, so clicks and typed text
 * take effect only when such a step follows. Nicknames carry a tag from the nano clock so runs on
 * the shared backend do not collide, and the activity is left after each test.
 */
package com.lanvavo.detector.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.offMain
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.leave
import com.lanvavo.detector.network.AccountIdRequest
import com.lanvavo.detector.network.AuthRequest
import com.lanvavo.detector.network.NetworkModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AccountScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    /**
     * The last 7 digits of nanoTime, appended to nicknames so each run registers fresh accounts.
     */
    private val tag = System.nanoTime().toString().takeLast(7)
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java)

    @After fun close() = activity.leave()

    /**
     * While signed in, the screen polls the account every 20 s in an endless loop, which an
     * auto-advancing test clock would run without end; here the clock moves only while waiting.
     */
    private fun show() {
        activity.setup().get().setContent { AccountScreen() }
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(100)
    }

    /**
     * Waits up to 20 s, advancing the clock 100 ms per look, until some node contains text.
     * Substring matching lets a prefix such as "Вы вошли как" match the full greeting.
     */
    private fun waitShown(text: String) =
        compose.waitUntil(20_000) { compose.mainClock.advanceTimeBy(100)
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun settle() = compose.mainClock.advanceTimeBy(100)

    /**
     * Types into the fields found by their labels, then takes one clock step so the state is
     * updated before buttons are checked.
     */
    private fun fill(nick: String, pass: String) {
        compose.onNodeWithText("Ник").performTextInput(nick)
        compose.onNodeWithText("Пароль").performTextInput(pass)
        settle()
    }

    @Test fun registerSignOutAndSignInAgainOnANewInstall() {
        val nick = "acc$tag"
        fun favorites() = runBlocking { app.prefs.favorites.first() }
        // Favorites are set before registering so registration pushes them to the account. They
        // are wiped later and must come back on sign-in.
        runBlocking { app.prefs.replaceFavorites(setOf("4ca111")) }
        show()
        compose.onNodeWithText("Регистрация").performClick()
        settle()
        fill(nick, "abc")
        // A three-character password leaves the register button disabled, and typing a fourth
        // character enables it.
        compose.onNodeWithText("Зарегистрироваться").assertIsNotEnabled()
        compose.onNodeWithText("Пароль").performTextInput("d")
        settle()
        compose.onNodeWithText("Зарегистрироваться").assertIsEnabled().performClick()
        waitShown("Вы вошли как")
        compose.onNodeWithText(nick).assertExists()

        compose.onNodeWithText("Выйти").performClick()
        waitShown("Войти")
        // Signing out clears the account flag in prefs.
        assertFalse(runBlocking { app.prefs.isAccount.first() })
        // What registration pushed to the account comes back on sign-in after a new install.
        compose.offMain { app.prefs.replaceFavorites(emptySet()) }

        // A wrong password first brings up the error. The field is then cleared before the right
        // password is typed, because text input appends.
        fill(nick, "wrong")
        compose.onNodeWithText("Войти").performClick()
        waitShown("Неверный ник или пароль")
        compose.onNodeWithText("Пароль").performTextClearance()
        compose.onNodeWithText("Пароль").performTextInput("abcd")
        settle()
        compose.onNodeWithText("Войти").performClick()
        waitShown("Вы вошли как")
        // Sign-in restores the favorites asynchronously, so this keeps stepping the clock until
        // prefs hold the set pushed at registration.
        compose.waitUntil(20_000) { settle(); favorites() == setOf("4ca111") }
    }

    @Test fun aTakenNicknameIsSaidSo() {
        // The nickname is first registered straight through the API, so the screen's attempt with
        // the same name must end in the taken-or-too-short message.
        runBlocking { NetworkModule.backendApi.authRegister(AuthRequest("taken$tag", "secret1")) }
        show()
        compose.onNodeWithText("Регистрация").performClick()
        settle()
        fill("taken$tag", "secret1")
        compose.onNodeWithText("Зарегистрироваться").performClick()
        waitShown("Ник занят или пароль слишком короткий")
    }

    @Test fun reporterApplicationApprovedByAdminAndSettingsSaved() {
        val nick = "rep$tag"; val boss = "boss$tag"
        // Registering through the repository signs the app in, so the screen opens with the
        // reporter application form already shown.
        val id = runBlocking { app.backendRepository.registerAccount(nick, "secret1").getOrThrow().id }
        show()
        waitShown("Стать наблюдателем")
        compose.onNodeWithText("Обоснование заявки (необязательно)").performTextInput("живу у аэродрома")
        compose.onNodeWithText("Стать наблюдателем").performClick()
        waitShown("⏳ Заявка на рассмотрении")

        // An admin account created on the test backend approves the application through the API;
        // pressing "Обновить статус" makes the screen show the approval.
        TestServers.backend.createAccount(boss, "secret1", role = "admin")
        runBlocking {
            val api = NetworkModule.backendApi
            api.adminApproveReporter("Bearer " + api.authLogin(AuthRequest(boss, "secret1")).token, AccountIdRequest(id))
        }
        compose.onNodeWithText("Обновить статус").performClick()
        waitShown("✅ Наблюдатель одобрен")

        compose.onNodeWithText("Сохранить настройки в аккаунт").performClick()
        waitShown("Настройки сохранены в аккаунт")
    }
}
