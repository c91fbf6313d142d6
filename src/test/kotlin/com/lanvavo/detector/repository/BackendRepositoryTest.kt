/*
 * Runs BackendRepository against TestServers.backend with a freshApp. It covers device
 * registration and chat, account register, login and logout, admin-only calls, settings sync
 * through an account, and the notification channels DetectorApp creates. Repository calls return
 * Result, so failures are read through exceptionOrNull. The backend is shared across tests, so
 * nicknames and channels carry unique suffixes.
 */
package com.lanvavo.detector.repository

import android.app.NotificationManager
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.R
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class BackendRepositoryTest {
    private val app = freshApp()
    private val repo = app.backendRepository
    private val backend = TestServers.backend

    /**
     * Takes the first 8 hex digits of the SHA-1 of s, the form in which the backend gives a
     * message's authorHash.
     */
    private fun sha1Hex8(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }.take(8)

    /**
     * The last 7 digits of nanoTime keep names apart from accounts that earlier tests left on the
     * shared backend.
     */
    private fun unique(prefix: String) = prefix + System.nanoTime().toString().takeLast(7)

    @Test fun deviceRegistersAndChats() = runBlocking {
        // Without a chat token, loadChat fails with not_registered.
        assertEquals("not_registered", repo.loadChat(0, "general").exceptionOrNull()?.message)
        assertTrue(repo.ensureRegistered("Пилот").isSuccess)
        assertTrue(app.prefs.getChatToken().first()!!.isNotBlank())
        val channel = unique("ch")
        val id = repo.sendChat("привет", channel).getOrThrow()
        val msg = repo.loadChat(0, channel).getOrThrow().single()
        assertEquals(id, msg.id)
        assertEquals("привет", msg.text)
        // The author is identified by a hash of the device id, not by the id itself.
        assertEquals(sha1Hex8(app.prefs.getOrCreateDeviceId()), msg.authorHash)
    }

    @Test fun accountRegistersLogsInAndOut() = runBlocking {
        val nick = unique("acc")
        val created = repo.registerAccount(nick, "secret1").getOrThrow()
        assertEquals("user", created.role)
        // logout clears the account flag, and refreshAccount then fails with not_account.
        repo.logout()
        assertFalse(app.prefs.isAccount.first())
        assertEquals("not_account", repo.refreshAccount().exceptionOrNull()?.message)

        // A wrong password comes back as the server's 401 inside the Result and leaves the account
        // flag unset.
        assertEquals(401, (repo.loginAccount(nick, "wrong!!").exceptionOrNull() as HttpException).code())
        assertFalse(app.prefs.isAccount.first())
        repo.loginAccount(nick, "secret1").getOrThrow()
        assertTrue(app.prefs.isAccount.first())
        assertEquals(created.id, repo.refreshAccount().getOrThrow().id)
        assertEquals("user", app.prefs.accountRole.first())
    }

    @Test fun adminCallsNeedAnAdminAccount() = runBlocking {
        // Without a login the call fails with not_logged_in, and a plain user gets 403.
        assertEquals("not_logged_in", repo.adminAccounts().exceptionOrNull()?.message)
        repo.registerAccount(unique("usr"), "secret1").getOrThrow()
        assertEquals(403, (repo.adminAccounts().exceptionOrNull() as HttpException).code())

        val boss = unique("boss")
        // The admin account is created directly on the backend, because registering through the
        // app gives role user.
        backend.createAccount(boss, "secret1", role = "admin")
        repo.loginAccount(boss, "secret1").getOrThrow()
        assertTrue(repo.adminAccounts().getOrThrow().accounts.any { it.nickname == boss })
    }

    @Test fun accountSettingsSyncUpAndBackDown() = runBlocking {
        val nick = unique("sync")
        repo.registerAccount(nick, "secret1").getOrThrow()
        app.prefs.replaceFavorites(setOf("AE1234"))
        app.prefs.setAlertRegionIds(setOf("kursk", "belgorod"))
        app.prefs.setMyCity("Курск", 51.73, 36.19, 25.0)
        repo.syncUp().getOrThrow()

        repo.logout()
        // The local values are wiped after logout, so the asserts pass only if login pulls them
        // back from the server.
        app.prefs.replaceFavorites(emptySet())
        app.prefs.setAlertRegionIds(emptySet())
        repo.loginAccount(nick, "secret1").getOrThrow()
        // The favourite "AE1234" comes back lowercased.
        assertEquals(setOf("ae1234"), app.prefs.favorites.first())
        assertEquals(setOf("kursk", "belgorod"), app.prefs.alertRegionIds.first())
        assertEquals(25.0, app.prefs.myCity.first().radiusKm, 0.0)
    }

    @Test fun onCreateMakesTheNotificationChannels() {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val ids = nm.notificationChannels.map { it.id }.toSet()
        assertEquals(setOf(DetectorApp.CHANNEL_DETECTION, DetectorApp.CHANNEL_CRITICAL, DetectorApp.CHANNEL_DRONE, DetectorApp.CHANNEL_SERVICE), ids)
        // Sound URIs end with the raw resource id: detection uses alert_ufo and drone uses
        // alert_critical.
        assertTrue(nm.getNotificationChannel(DetectorApp.CHANNEL_DETECTION).sound.toString().endsWith("/${R.raw.alert_ufo}"))
        assertTrue(nm.getNotificationChannel(DetectorApp.CHANNEL_DRONE).sound.toString().endsWith("/${R.raw.alert_critical}"))
    }
}
