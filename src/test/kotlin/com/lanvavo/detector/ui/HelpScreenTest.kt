/*
 * Checks that HelpScreen shows the donation goal title and progress it fetches from the test
 * backend.
 */
package com.lanvavo.detector.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.freshApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun showsTheDonationGoalAndAmountRaised() {
        freshApp()
        // 12 500 raised of 50 000 gives the 25% expected below.
        TestServers.backend.setDonations("Сбор на сервер", goal = 50_000, raised = 12_500)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { HelpScreen() }
        // The figures arrive asynchronously from the backend, so the test waits for them.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Собрано 12500 из 50000 RUB (25%)").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Сбор на сервер").assertExists()
    }
}
