/*
 * End-to-end Robolectric test of SupportScreen against the test backend. It registers a chat user,
 * checks that the send button is disabled for a very short message and enabled for a longer one,
 * and waits for the confirmation. It then logs in as a newly created admin and looks for the
 * ticket in the admin support list.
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
import androidx.compose.ui.test.performTextInput
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun ticketReachesTheAdminInbox() {
        val app = freshApp()
        val repo = app.backendRepository
        // The last seven digits of nanoTime make the nickname unique, for example "sup1234567".
        // Runs that share one backend then do not collide.
        val nick = "sup" + System.nanoTime().toString().takeLast(7)
        // The request needs the device token of a registered (chat) user.
        runBlocking { repo.ensureRegistered(nick).getOrThrow() }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { SupportScreen() }

        compose.onNodeWithText("Сообщение (баг, идея, отзыв)").performTextInput("ок")
        compose.onNodeWithText("Отправить").assertIsNotEnabled()
        // performTextInput appends at the cursor, so the field now holds "ок — карта не грузится",
        // the exact text checked at the end.
        compose.onNodeWithText("Сообщение (баг, идея, отзыв)").performTextInput(" — карта не грузится")
        compose.onNodeWithText("Отправить").assertIsEnabled().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Спасибо! Обращение отправлено.").fetchSemanticsNodes().isNotEmpty() }

        val boss = "boss" + System.nanoTime().toString().takeLast(7)
        // The admin account is created directly on the stub backend and not through the app.
        TestServers.backend.createAccount(boss, "secret1", role = "admin")
        // adminSupport runs on the same repository right after loginAccount, so it depends on that
        // login's result.
        val inbox = runBlocking { repo.loginAccount(boss, "secret1").getOrThrow(); repo.adminSupport().getOrThrow() }
        // 2.3.6 must equal the app's version name, the same value WhatsNewScreenTest expects.
        assertTrue(inbox.any { it.nickname == nick && it.text == "ок — карта не грузится" && it.appVersion == "2.3.6" })
    }
}
