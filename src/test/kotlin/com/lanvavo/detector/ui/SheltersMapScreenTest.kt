/*
 * Robolectric UI test of SheltersMapScreen: it shows the screen in a bare ComponentActivity and
 * waits for the OSM and Кабачкович counters. It then asks the stubbed AI search for more shelters,
 * selects one marker by calling its click listener, and checks the geo intent that the compass
 * button starts. The activity controller belongs to the test instance, and the @After tears it
 * down through leave().
 */
package com.lanvavo.detector.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.leave
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SheltersMapScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * setup() takes the activity through create, start and resume. The controller is therefore
     * ready before any test body runs.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    /**
     * Depth-first search of the view tree that returns the first MapView it meets, or null if none
     * is found. The map is an Android View and not a semantics node, so the compose rule cannot
     * find it.
     */
    private fun mapViewIn(v: View): MapView? = v as? MapView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapViewIn(g.getChildAt(it)) } }

    /**
     * Matches on a substring and polls for up to 10 seconds. waitUntil throws once the time runs
     * out, so the test fails here and not at a later assertion.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun showsNearbySheltersFindsTheNearestAndRoutes() {
        freshApp()
        val activity = controller.get()
        // Of stubs/shelters.json only «Арсенальная» and the parking lie within 10 km of this point.
        activity.setContent { SheltersMapScreen(50.361, 30.583) }
        waitForText("OSM: 2 · Кабачкович: 0")

        // The stub's AI search answers with the five nearest shelters, whatever the distance.
        compose.onNodeWithText("Пусть Кабачкович найдёт", useUnmergedTree = true).performClick()
        waitForText("Кабачкович нашёл 5")
        compose.onNodeWithText("OSM: 2 · Кабачкович: 5").assertExists()

        // A tap on a marker (the map is not drawn here, so its listener is called) selects it.
        val map = mapViewIn(activity.window.decorView)!!
        // Театральная is not one of the two OSM shelters within 10 km, so its marker only exists
        // because of the AI results loaded above. If those results never arrived, first() would
        // throw.
        val marker = map.overlays.filterIsInstance<Marker>().first { it.title == "Станция метро «Театральная»" }
        // The listener is held in a private osmdroid field, so reflection is the only way to reach
        // it without drawing the map.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        // The listener changes view state, so it is called on the UI thread.
        compose.runOnUiThread { (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map) }
        compose.onNodeWithText("🧭").performClick()
        // nextStartedActivity is the intent the activity launched. It is null if the compass click
        // started nothing, and route.action would then throw.
        val route = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, route.action)
        // The data URI is decoded so the Cyrillic name and the brackets can be compared as plain
        // text.
        assertEquals("geo:50.4449,30.5181?q=50.4449,30.5181(Станция метро «Театральная»)", Uri.decode(route.data.toString()))
    }

    @After fun leaveTheScreen() = controller.leave()
}
