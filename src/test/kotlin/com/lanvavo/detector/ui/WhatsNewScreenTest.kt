/*
 * Checks that WhatsNewScreen, shown in a bare Robolectric activity, displays the version line and
 * one changelog entry. The version text matches the 2.3.6 that SupportScreenTest expects, so the
 * two tests change together.
 */
package com.lanvavo.detector.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhatsNewScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun showsVersionAndChangelog() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { WhatsNewScreen() }
        compose.onNodeWithText("Версия 2.3.6").assertExists()
        compose.onNodeWithText("★ Фильтр «только избранное»", substring = true).assertExists()
    }
}
