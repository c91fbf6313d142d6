/*
 * Reads and writes UserPrefsStore through a freshApp, whose preferences start empty for each test
 * instance. It checks the defaults and how setChatProfile treats null arguments.
 */
package com.lanvavo.detector.data

import com.lanvavo.detector.freshApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPrefsStoreTest {
    private val prefs = freshApp().prefs

    @Test fun freshStoreHasNotAcceptedPrivacyAndNoToken() = runBlocking {
        assertEquals(false, prefs.privacyAccepted.first())
        assertNull(prefs.getChatToken().first())
        prefs.setPrivacyAccepted(true)
        assertEquals(true, prefs.privacyAccepted.first())
    }

    @Test fun writtenPreferenceIsReadBack() = runBlocking {
        // Only the avatar is given among nickname, avatar and colour, so the asserts show what
        // null does to each.
        prefs.setChatProfile(null, "🦊", null, "UA")
        assertEquals("ANON", prefs.chatNickname.first())     // a null nickname keeps the stored one
        assertEquals("🦊", prefs.chatAvatar.first())
        assertEquals("#00F0FF", prefs.chatColor.first())     // a null colour clears it
    }
}
