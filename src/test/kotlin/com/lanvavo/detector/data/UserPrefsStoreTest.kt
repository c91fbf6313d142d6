package com.lanvavo.detector.data

import com.lanvavo.detector.freshApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime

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
        prefs.setSpeedUnit("knots")
        assertEquals("knots", prefs.speedUnit.first())
        prefs.setChatProfile(null, "🦊", null, "UA")
        assertEquals("ANON", prefs.chatNickname.first())     // a null nickname keeps the stored one
        assertEquals("🦊", prefs.chatAvatar.first())
        assertEquals("#00F0FF", prefs.chatColor.first())     // a null colour clears it
    }

    @Test fun quietHoursWindowIncludingMidnight() = runBlocking {
        assertFalse(prefs.isQuietHoursNow())                  // off by default
        prefs.setQuietHoursEnabled(true)
        val h = LocalTime.now().hour
        prefs.setQuietHours(h, (h + 1) % 24)
        assertTrue(prefs.isQuietHoursNow())
        prefs.setQuietHours((h + 1) % 24, (h + 2) % 24)
        assertFalse(prefs.isQuietHoursNow())
        prefs.setQuietHours((h + 23) % 24, (h + 1) % 24)      // crosses midnight when h is 0
        assertTrue(prefs.isQuietHoursNow())
        prefs.setQuietHours(h, h)                             // an empty window
        assertFalse(prefs.isQuietHoursNow())
    }
}
