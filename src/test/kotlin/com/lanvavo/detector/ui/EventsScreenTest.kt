/*
 * savedDetections writes one DetectionEntity per time stamp into the app's database, giving each
 * an index-suffixed icao24 and callsign ("RCH0", "RCH1", …), and returns the first emission of the
 * recent list. at() builds a local time stamp on a given day and hour, and the test checks that
 * EventsScreen groups detections under day headers with counts.
 */
package com.lanvavo.detector.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.freshApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Saves one detection per time stamp in the app's store and reads them back, newest first. */
internal fun savedDetections(app: DetectorApp, vararg times: Long): List<DetectionEntity> = runBlocking {
    val dao = app.database.detectionDao()
    times.forEachIndexed { i, t ->
        dao.insert(DetectionEntity(icao24 = "ae10$i", callsign = "RCH$i", country = "United States", operator = "USAF",
            typeHint = "C-17", confidence = "high", reason = "hex range", latitude = 55.0, longitude = 20.0,
            altitudeM = 9000.0, velocityMs = 220.0, track = 90.0, regionId = "baltic", detectedAt = t))
    }
    // The first emission of up to 100 recent rows, taken once all inserts are done.
    dao.observeRecent(100).first()
}

/**
 * clear() zeroes every field first, so minutes, seconds and milliseconds are zero and the value
 * depends only on day, hour and the default time zone.
 */
internal fun at(day: Int, hour: Int): Long =
    Calendar.getInstance().apply { clear(); set(2025, Calendar.MARCH, day, hour, 0) }.timeInMillis

@RunWith(RobolectricTestRunner::class)
class EventsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun detectionsShowUnderTheirDays() {
        // Two detections on the 14th and one on the 15th; RCH0 is the one at 09:00 on the 14th.
        val recent = savedDetections(freshApp(), at(14, 9), at(14, 18), at(15, 7))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { EventsScreen(recent) }
        // Each day header carries that day's count: 1 for the 15th and 2 for the 14th.
        compose.onNodeWithText("15.03.2025 · 1").assertExists()
        compose.onNodeWithText("14.03.2025 · 2").assertExists()
        compose.onNodeWithText("09:00  RCH0").assertExists()
    }
}
