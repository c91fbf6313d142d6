/*
 * Drives the app's chat tab in MainActivity under Robolectric against the test servers, covering
 * history and live messages, reactor cards, image and voice uploads, reports and deletions across
 * channels, and nickname changes. Each test calls host() to launch the tab and take its
 * ChatViewModel, acts through Compose semantics, and waits with await(), which pumps the main
 * looper itself. Messages from other devices go through post(), and every text carries a
 * System.nanoTime() suffix so that a count of 1 can only match this run's message. close() tears
 * down the activity and stops the socket after every test.
 */
package com.lanvavo.detector.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.offMain
import com.lanvavo.detector.MainActivity
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.launchApp
import com.lanvavo.detector.leave
import com.lanvavo.detector.network.WsEvent
import com.lanvavo.detector.viewModel
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.withTimeout
import org.robolectric.android.controller.ActivityController
import com.lanvavo.detector.viewmodel.ChatViewModel
import com.lanvavo.detector.viewmodel.ViewModelsTest.OtherDevice
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * Every MediaRecorder created in these tests uses CapturingMediaRecorder, so a voice recording
 * ends with a real file on disk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChatScreenTest.CapturingMediaRecorder::class])
class ChatScreenTest {
    /**
     * The empty rule starts no activity of its own; launchApp attaches it to the MainActivity
     * launched in host().
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val servers = TestServers.install()
    /**
     * Set only in host(), so every test has to call host() before close() runs, or close() fails
     * on the uninitialised property.
     */
    private lateinit var screen: ActivityController<MainActivity>
    /**
     * Reads the controller on every access, so it is valid only after host().
     */
    private val activity get() = screen.get()
    private lateinit var vm: ChatViewModel

    /** The activity goes, and its ViewModels' work with it (they would react to the next test's prefs). */
    @After fun close() { screen.leave(); app.backendWs.stop() }

    /** The shadowed recorder writes no file; this one leaves what a microphone would have captured. */
    @Implements(MediaRecorder::class)
    class CapturingMediaRecorder : ShadowMediaRecorder() {
        /**
         * After the normal shadow stop, a 2048-byte file is written to the recorder's output path,
         * so the app finds non-empty audio to upload.
         */
        @Implementation override fun stop() { super.stop(); File(outputPath).writeBytes(ByteArray(2048) { 7 }) }
    }

    /** The app's chat tab. */
    private fun host() {
        // Opens the app and moves to the tab labelled "Чат".
        screen = compose.launchApp(app, "Чат")
        // Takes the activity's ChatViewModel, so tests can check state that the scrolled list may
        // not show.
        vm = screen.viewModel()
    }

    /** Each post from a new device: the server takes one chat post a second from a device. */
    private fun post(path: String, body: JSONObject) = OtherDevice(System.getProperty("lanvavo.backend")!!).post(path, body)
    /**
     * Counts every node whose text contains text; with unique texts, 1 means shown once and 0
     * means gone.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    /** Conditions on the ViewModel alone don't make the rule run the main looper, so it is run here. */
    private fun await(cond: () -> Boolean) = runCatching {
        // Each poll first idles the main looper and then checks cond, for up to 15 s; on timeout
        // the error carries the current chat state.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    }.getOrElse { throw AssertionError("chat state: ${vm.state.value}", it) }
    /** Types [text] and sends it once the send button has taken it (it is off while the field is empty). */
    private fun type(text: String) {
        // onNode needs exactly one node with a text action, so this fails while a dialog adds a
        // second field.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // assertIsEnabled throws while the button is off; runCatching turns that into the boolean
        // the wait needs.
        await { runCatching { compose.onNodeWithText("➤").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("➤").performClick()
    }
    /**
     * The same labels ("Пожаловаться", "Удалить") also sit on message rows, so only the copy
     * inside the dialog is matched.
     */
    private fun confirm(button: String) = compose.onNode(hasText(button) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Checks that history loads, one typed message appears exactly once, and another device's
     * message and a reactor card arrive while the screen is open.
     */
    @Test fun showsHistorySendsOnceAndReceivesMessagesAndReactorCardsLive() {
        val old = "история " + System.nanoTime()
        post("api/chat", JSONObject().put("text", old).put("channel", "general"))
        // The socket is up before the chat starts listening, as when the alerts started it first.
        runBlocking { withTimeout(10_000) { app.backendWs.events.onSubscription { app.backendWs.start() }.first { it is WsEvent.Connected } } }
        host()
        // The message posted before launch must come from history, and the status line must show
        // the socket as connected.
        await { count(old) == 1 && count("В сети · онлайн") == 1 }
        val mine = "мой " + System.nanoTime()
        type(mine)
        await { count(mine) == 1 }
        val live = "живое " + System.nanoTime()
        // Posted after the screen is up, so it can only arrive live.
        post("api/chat", JSONObject().put("text", live).put("channel", "general"))
        await { count(live) == 1 }
        assertEquals(1, vm.state.value.messages.count { it.text == mine })   // sent once; the list may have scrolled it away
        // This payload should render as "Военных бортов: 3 из 11", with the top callsigns joined
        // by " · ".
        val payload = JSONObject().put("region_id", "baltic").put("count_military", 3).put("count_total", 11)
            .put("top", JSONArray().put(JSONObject().put("callsign", "FORTE12")).put(JSONObject().put("callsign", "RCH7")))
        post("api/reactor", JSONObject().put("region", "Балтика").put("payload", payload))
        await { count("Военных бортов: 3 из 11") == 1 && count("FORTE12 · RCH7") == 1 }
    }

    /**
     * Sends a captioned image through the photo picker, then records and sends a voice message.
     */
    @Test fun uploadsAPickedImageAndARecordedVoiceMessage() {
        host()
        // Registration has to finish before the attach flow is used.
        await { vm.state.value.registered }
        val caption = "подпись " + System.nanoTime()
        // The caption stays in the field and is expected to go out as the image's text.
        compose.onNode(hasSetTextAction()).performTextInput(caption)
        compose.onNodeWithText("📎").performClick()
        compose.onNodeWithText("📷 Фото").performClick()
        // Takes the picker intent the app started, which has to ask for images.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", pick.intent.type)
        // The file does not need to exist, because the next line registers the content the
        // resolver returns for this URI.
        val uri = FileProvider.getUriForFile(app, "com.lanvavo.detector.fileprovider", File(app.filesDir, "reports/pic.png"))
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(512) { 1 }))
        // Delivers the picker result as if the user had chosen uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        await { count(caption) == 1 && vm.state.value.messages.any { it.text == caption && it.mediaType == "image" } }
        Thread.sleep(1_100)   // the server takes one post a second from a device
        // Granted before the mic tap, so recording starts at once without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.onNodeWithText("🎤").performClick()
        compose.onNodeWithText("Идёт запись… нажмите ⏹").assertExists()
        // Stopping runs CapturingMediaRecorder.stop, which writes the file that is then uploaded
        // as audio/mp4.
        compose.onNodeWithText("⏹").performClick()
        await { count("🎤 Голосовое") > 0 && vm.state.value.messages.any { it.mine && it.mediaMime == "audio/mp4" } }
    }

    /**
     * A guest reports another device's message and deletes its own, then a logged-in account
     * deletes a message in another channel; each channel shows only its own messages.
     */
    @Test fun userReportsAdminDeletesAndChannelsShowTheirOwnMessages() {
        // The last five digits of nanoTime keep the account name unique between runs.
        val nick = "adm" + System.nanoTime() % 100000
        servers.backend.createAccount(nick, "secret1")
        val reported = "жалоба " + System.nanoTime()
        val doomed = "удалить " + System.nanoTime()
        // One message per channel, both posted before launch, so they can only come from each
        // channel's history.
        post("api/chat", JSONObject().put("text", reported).put("channel", "far_east"))
        post("api/chat", JSONObject().put("text", doomed).put("channel", "barents"))
        host()
        await { vm.state.value.registered }
        compose.onNodeWithText("Дальний Восток").performClick()
        await { count(reported) == 1 }
        // A guest sees no delete action on another device's message.
        assertEquals(0, count("Удалить"))
        // onLast picks the last matching node in tree order.
        compose.onAllNodesWithText("Пожаловаться").onLast().performClick()
        confirm("Пожаловаться")
        // The report is checked on the server's own record, which must list exactly one reporter.
        await { servers.backend.messages.first { it.text == reported }.reporters.size == 1 }
        val own = "своё " + System.nanoTime()
        type(own)
        await { count(own) == 1 }
        compose.onAllNodesWithText("Удалить").onLast().performClick()   // a guest deletes its own message
        confirm("Удалить")
        await { count(own) == 0 && servers.backend.messages.none { it.text == own } }

        // The login runs off the main thread; once logged in, the screen is expected to offer
        // delete on other devices' messages.
        compose.offMain { app.backendRepository.loginAccount(nick, "secret1").getOrThrow() }
        compose.onNodeWithText("Баренцево").performClick()
        // The "Дальний Восток" message must be gone after the switch, which shows that a channel
        // lists only its own messages.
        await { count(doomed) == 1 && count(reported) == 0 && count("Удалить") > 0 }
        compose.onAllNodesWithText("Удалить").onLast().performClick()
        confirm("Удалить")
        await { count(doomed) == 0 && servers.backend.messages.none { it.text == doomed } }
    }

    /**
     * A saved nickname reaches the server, and a blank one leaves the server, prefs and label as
     * they were.
     */
    @Test fun nicknameChangeReachesTheServerAndABlankOneChangesNothing() {
        host()
        await { vm.state.value.registered }
        val nick = "ник" + System.nanoTime() % 100000
        // The nickname label reads "<nick> ✏️", hence the substring match on the pencil.
        compose.onNodeWithText("✏️", substring = true).performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(nick)
        confirm("Сохранить")
        // The device table is read under the backend's lock, since server threads write to it.
        fun onServer() = synchronized(servers.backend.lock) { servers.backend.devices.values.any { it.nickname == nick } }
        await { count("$nick ✏️") == 1 && onServer() }
        compose.onNodeWithText("✏️", substring = true).performClick()
        // A blank entry made only of spaces.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("  ")
        confirm("Сохранить")
        // With no change to wait for, the looper settles and 300 ms pass so that any request set
        // off would have landed before the three checks.
        compose.waitForIdle()
        Thread.sleep(300); compose.waitForIdle()
        assertTrue(onServer())
        assertEquals(nick, runBlocking { app.prefs.chatNickname.first() })
        assertEquals(1, count("$nick ✏️"))
    }
}
