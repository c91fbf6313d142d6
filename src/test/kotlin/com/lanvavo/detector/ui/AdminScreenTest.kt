/*
 * Drives the admin screen against the test backend. showAsAdmin creates and signs in an admin
 * account, sets the content and waits for the reporter-applications header. Actions go through
 * click and type, which find a button or field by its text together with the card that shows given
 * text, scroll the panel's list to it and act on it. Results are then checked by until, which
 * idles the main looper and queries the backend through the repository on every look. Other
 * accounts, chat messages, reports and support tickets are created directly through the API with
 * bearers from account, and every name carries a run tag.
 */
package com.lanvavo.detector.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.leave
import com.lanvavo.detector.network.AuthRequest
import com.lanvavo.detector.network.NetworkModule
import com.lanvavo.detector.network.ReporterApplyRequest
import com.lanvavo.detector.network.SendChatRequest
import com.lanvavo.detector.network.SupportRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AdminScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val repo = app.backendRepository
    private val api = NetworkModule.backendApi
    private val tag = System.nanoTime().toString().takeLast(7)
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java)

    @After fun close() = activity.leave()

    /** A second account's bearer, straight through the app's API. */
    private fun account(nick: String) =
        runBlocking { "Bearer " + api.authRegister(AuthRequest(nick, "secret1")).token }

    private fun showAsAdmin() {
        val boss = "boss$tag"
        TestServers.backend.createAccount(boss, "secret1", role = "admin")
        // Logging in through the repository gives the screen an admin session before it is
        // composed.
        runBlocking { repo.loginAccount(boss, "secret1").getOrThrow() }
        activity.setup().get().setContent { AdminScreen() }
        // The header ends in a count, so it is matched as a substring up to the opening
        // parenthesis.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Заявки наблюдателей (", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Clicks [button] on the card that shows [text], scrolling the panel to it. */
    private fun click(button: String, text: String) {
        // Matches a node carrying the button's text that has an ancestor at any level with a
        // direct child showing text, which picks the button inside that card.
        val m = hasText(button) and hasAnyAncestor(hasAnyChild(hasText(text, substring = true)))
        // Lists still loading above the card can move it away between the scroll and the click.
        compose.waitUntil(20_000) {
            // Scroll and click are retried together until both succeed; runCatching turns a miss
            // into false so waitUntil looks again.
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(m); compose.onNode(m).performClick() }.isSuccess
        }
    }

    /** Types [input] into the field labelled [field] on the card that shows [text]. */
    private fun type(field: String, text: String, input: String) {
        // The same card matcher as click, but with a single scroll and a single input and no
        // retry.
        val m = hasText(field) and hasAnyAncestor(hasAnyChild(hasText(text, substring = true)))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(m)
        compose.onNode(m).performTextInput(input)
    }

    /**
     * Each look idles the main looper so pending UI work runs, then blocks on the suspending
     * check.
     */
    private fun until(check: suspend () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { check() } }

    @Test fun aPlainAccountSeesTheAdminLoginForm() {
        // A plain, non-admin account is signed in, so the screen must show the admin login form
        // and not the moderation controls.
        runBlocking { repo.registerAccount("plain$tag", "secret1").getOrThrow() }
        activity.setup().get().setContent { AdminScreen() }
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Вход администратора").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("⚙️ Режим проверки отчётов").assertDoesNotExist()
    }

    @Test fun moderationReportersAndAccounts() {
        val keen = "keen$tag"; val dull = "dull$tag"; val user = "user$tag"
        // Two accounts apply to be reporters and a third stays plain, all before the screen loads
        // its lists.
        listOf(keen, dull).forEach { runBlocking { api.reporterApply(account(it), ReporterApplyRequest("рядом аэродром")) } }
        account(user)
        showAsAdmin()

        // Each moderation mode toggle is confirmed by reading the mode back from the backend: true
        // after "Автоматический", false after "Ручной".
        compose.onNodeWithText("🤖 Автоматический").performClick()
        until { repo.adminGetModeration().getOrThrow() }
        compose.onNodeWithText("👮 Ручной").performClick()
        until { !repo.adminGetModeration().getOrThrow() }

        // The nickname followed by " •" matches the text on that applicant's card.
        click("Одобрить", "$keen •")
        until { repo.adminReporters("approved").getOrThrow().any { it.nickname == keen } }
        click("Отклонить", "$dull •")
        until { repo.adminReporters("rejected").getOrThrow().any { it.nickname == dull } }

        // The plain user's row from the accounts list, or null once the account is deleted.
        fun row() = runBlocking { repo.adminAccounts().getOrThrow().accounts.firstOrNull { it.nickname == user } }
        compose.onNodeWithText("Обновить").performClick()
        // Each action is confirmed on the backend before the next tap, whose button text matches
        // the row's new state.
        click("Сделать админом", user)
        until { row()?.role == "admin" }
        click("Снять админа", user)
        until { row()?.role == "user" }
        click("Бан", user)
        until { row()?.banned == 1 }
        click("Разбанить", user)
        until { row()?.banned == 0 }
        click("Удалить", user)
        until { row() == null }
    }

    @Test fun chatReportsAlertsAndSupport() {
        // The author posts a message, and the witness reports it and files a support ticket, all
        // through the API.
        val author = account("auth$tag"); val witness = account("wit$tag")
        val msgId = runBlocking { api.sendChat(author, SendChatRequest("спам $tag")).id }
        runBlocking { api.reportMessage(witness, msgId); api.submitSupport(witness, SupportRequest("вопрос $tag", null, "1", "android")) }
        val backend = TestServers.backend
        // Two identical alerts to deduplicate, one to hide and show again, and one to delete.
        repeat(2) { backend.addAlert("Курск", "дубль $tag", regionId = "kursk") }
        backend.addAlert("Курск", "скрыть $tag", regionId = "kursk")
        backend.addAlert("Курск", "удалить $tag", regionId = "kursk")
        showAsAdmin()

        // The report row for the posted message, read back after each tap to check its hidden
        // flag.
        fun report() = runBlocking { repo.adminReports().getOrThrow().first { it.id == msgId } }
        click("Скрыть", "спам $tag")
        until { report().hidden == 1 }
        click("Показать", "спам $tag")
        until { report().hidden == 0 }
        // "Устройство" bans the author: afterwards the author's account shows banned = 1.
        click("Устройство", "спам $tag")
        until { repo.adminAccounts().getOrThrow().accounts.first { it.nickname == "auth$tag" }.banned == 1 }

        fun alerts() = runBlocking { repo.adminAlerts().getOrThrow() }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Удалить дубли"))
        compose.onNodeWithText("Удалить дубли").performClick()
        // The dedup counts as done once some "дубль" alert carries a mergedInto value.
        until { alerts().any { it.title == "дубль $tag" && it.mergedInto != null } }
        // The panel's reload after the dedup has refilled the alerts before one is toggled.
        // (Under the test's Compose dispatcher the two could otherwise run at once, off the main thread.)
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("дубль $tag"))
        until { compose.onAllNodesWithText("объединено", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Whether the public alert list still serves the alert being hidden.
        fun served() = runBlocking { repo.loadAlerts().getOrThrow().any { it.title == "скрыть $tag" } }
        // The same "Скрыть" button is tapped twice. The first tap sets hidden to 1 and drops the
        // alert from the public list; the second reverses both.
        click("Скрыть", "скрыть $tag")
        until { alerts().first { it.title == "скрыть $tag" }.hidden == 1 && !served() }
        // The row shows its new flag (the next tap reads it) before it is tapped again.
        until { compose.onAllNodesWithText("• скрыто", substring = true).fetchSemanticsNodes().isNotEmpty() }
        click("Скрыть", "скрыть $tag")
        until { alerts().first { it.title == "скрыть $tag" }.hidden == 0 && served() }
        click("Удалить", "удалить $tag")
        until { alerts().none { it.title == "удалить $tag" } }

        // Broadcast: scroll to the send button, fill in the title, then click the button on the
        // card that now shows that title.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Разослать"))
        compose.onNodeWithText("Заголовок").performTextInput("выпуск $tag")
        click("Разослать", "выпуск $tag")
        until { repo.loadAlerts().getOrThrow().any { it.title == "выпуск $tag" } }
        // The screen then reports how many devices the alert was sent to.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Разослано на устройств: ", substring = true).fetchSemanticsNodes().isNotEmpty() }

        // The support ticket with this run's text. Replying alone keeps it open; replying and
        // closing sets it to resolved.
        fun ticket() = runBlocking { repo.adminSupport().getOrThrow().first { it.text == "вопрос $tag" } }
        type("Ответ", "вопрос $tag", "смотрим")
        click("Только ответ", "вопрос $tag")
        until { ticket().adminReply == "смотрим" }
        assertEquals("open", ticket().status)
        click("Ответить и закрыть", "вопрос $tag")
        until { ticket().status == "resolved" }
    }
}
