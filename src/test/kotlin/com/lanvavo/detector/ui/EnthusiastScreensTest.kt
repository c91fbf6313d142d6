/*
 * Tests the Enthusiast map, aircraft list, aircraft card and departures screen, each set straight
 * into a bare ComponentActivity and fed by a DetectorViewModel that reads the stub OpenSky server.
 * refreshed() swaps the stub aircraft and waits for a full refresh, mapView() finds the osmdroid
 * MapView in the view tree and turns off its tile downloads, and markers() reads that map's marker
 * overlays. Every ViewModel made with vm() is recorded, so stop() can cancel its scope before the
 * activity is torn down.
 */
package com.lanvavo.detector.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.lifecycleScope
import com.lanvavo.detector.TestServers
import com.lanvavo.detector.data.AirportDatabase
import com.lanvavo.detector.freshApp
import com.lanvavo.detector.until
import com.lanvavo.detector.leave
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.viewmodel.DetectorViewModel
import com.lanvavo.detector.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubAircraft

/** The Enthusiast tab's map, list and aircraft card, and the departures screen, fed by DetectorViewModel against the stubs. */
@RunWith(RobolectricTestRunner::class)
class EnthusiastScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = freshApp()
    private val servers = TestServers.install()
    /**
     * setup() takes the activity to resumed before any content is set.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Only this aircraft has departure and arrival airfields, which the card and departures tests
     * read; the map test expects it flagged military.
     */
    private val military = StubAircraft("4ca111", "FORTE12", "США", 56.0, 20.0, 15000.0, 170.0, 90.0, departure = "EPKS", arrival = "LROP")
    private val vip = StubAircraft("a835af", "N628TS", "США", 57.0, 22.0, 12000.0, 230.0, 45.0)
    private val civil = StubAircraft("4ca333", "AFL200", "Россия", 58.0, 24.0, 10000.0, 220.0, 270.0)

    private val vms = mutableListOf<ViewModel>()
    /**
     * Each ViewModel is recorded in vms so that stop() can cancel it.
     */
    private fun vm() = DetectorViewModel(app.repository, app.prefs, LocationProvider(app), app.backendRepository, 33).also { vms += it }
    /** The ViewModels' loops and the map outlive the test unless stopped, and would keep later tests from idling. */
    @After fun stop() {
        // These ViewModels live in no ViewModelStore, so nothing would clear them; their scopes
        // are cancelled directly.
        vms.forEach { it.viewModelScope.cancel() }
        controller.leave()
    }

    /**
     * Returns the same ViewModel through apply, so refreshes nest, as in the departures test.
     */
    private fun refreshed(vm: DetectorViewModel, vararg aircraft: StubAircraft) = vm.apply {
        servers.openSky.setAircraft(aircraft.toList())
        // A refresh counts as done only once lastUpdated differs from this value and loading is
        // off.
        val before = state.value.lastUpdated
        refresh()
        waitFor { state.value.lastUpdated != before && !state.value.loading }
    }

    /** The MapView the screen put into the activity, kept off the tile servers. */
    private fun mapView(v: View = activity.window.decorView): MapView? =
        (v as? MapView)?.also { it.setUseDataConnection(false) }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    /**
     * Fails with a null-pointer error if the screen has no map.
     */
    private fun markers() = mapView()!!.overlays.filterIsInstance<Marker>()

    /**
     * The map shows all three aircraft, filters by category and selects an aircraft when its
     * marker is tapped.
     */
    @Test fun mapShowsAircraftFiltersThemAndSelectsATappedMarker() {
        servers.openSky.setAircraft(listOf(military, vip, civil))
        val vm = vm()
        activity.setContent { val s by vm.state.collectAsState(); MapScreen(s, vm) }
        // Called only for its side effect, which turns off tile downloads on the map.
        mapView()
        // The label is matched in the unmerged tree.
        compose.onNodeWithText("Обновить", useUnmergedTree = true).performClick()
        compose.until(10_000) { markers().size == 3 }
        compose.onNodeWithText("Военных бортов: 1  •  Всего: 3").assertExists()
        assertEquals(true, markers().single { it.title == "FORTE12" }.snippet.contains("[ВОЕННЫЙ]"))
        // With the civil filter only AFL200 stays, and "Все" brings all three back.
        compose.onNodeWithText("Гражд.").performClick()
        compose.until(10_000) { markers().map { it.title } == listOf("AFL200") }
        compose.onNodeWithText("Все").performClick()
        compose.until(10_000) { markers().size == 3 }
        val forte = markers().single { it.title == "FORTE12" }
        // Reads osmdroid's private listener field and calls it, doing what a tap on the marker
        // would.
        val click = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (click.get(forte) as Marker.OnMarkerClickListener).onMarkerClick(forte, mapView())
        compose.until(10_000) { vm.state.value.selectedIcao == "4ca111" }
        compose.onNodeWithText("Подробнее: FORTE12", useUnmergedTree = true).assertExists()
    }

    /**
     * Checks nearest and newest sorting, the favourites filter, search and pinning in the list,
     * with prefs providing the list settings.
     */
    @Test fun listSortsFiltersFavouritesSearchesAndPins() {
        // Permission plus an enabled GPS provider let LocationProvider receive the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // AFL200 is missing from the first refresh and appears in the second, so it is the newest
        // aircraft.
        val vm = refreshed(vm(), military, vip)
        refreshed(vm, military, vip, civil)
        // The fix at 58.1, 24.1 lies next to AFL200 (58, 24), then N628TS (57, 22), then FORTE12
        // (56, 20), which gives the nearest-first order checked below.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 58.1; longitude = 24.1; time = System.currentTimeMillis() })
        waitFor { vm.state.value.userLat == 58.1 }
        val scope = activity.lifecycleScope
        activity.setContent {
            val s by vm.state.collectAsState()
            // The initial values stand in until each prefs flow emits.
            val listSort by app.prefs.listSort.collectAsState("time")
            val favOnly by app.prefs.favOnly.collectAsState(false)
            val pinned by app.prefs.pinned.collectAsState(emptySet())
            AircraftListScreen(
                s, onSelect = { vm.selectAircraft(it) }, onToggleFavorite = FavoriteToggle(vm),
                listSort = listSort, favOnly = favOnly, pinned = pinned,
                onSortChange = SetListSortAction(scope, app), onFavOnlyChange = SetFavOnlyAction(scope, app),
                onPinToggle = { icao -> scope.launch { app.prefs.togglePinned(icao) } },
            )
        }
        val names = listOf("FORTE12", "N628TS", "AFL200")
        // Takes each name's first node, sorts by top edge and returns the names from top to
        // bottom; names not on screen are dropped.
        fun order() = names.mapNotNull { n -> compose.onAllNodes(hasText(n, substring = true)).fetchSemanticsNodes().firstOrNull()?.let { n to it.boundsInRoot.top } }
            .sortedBy { it.second }.map { it.first }
        compose.onNodeWithText("Ближе ко мне").performClick()
        compose.until(10_000) { order() == listOf("AFL200", "N628TS", "FORTE12") }
        compose.onNodeWithText("Новые").performClick()
        // The newest aircraft, AFL200, comes first.
        compose.until(10_000) { order() == listOf("AFL200", "FORTE12", "N628TS") }

        // The favourite star inside FORTE12's row.
        compose.onNode(hasContentDescription("Избранное") and hasAnyAncestor(hasText("FORTE12", substring = true))).performClick()
        compose.onNodeWithText("★ Избранные").performClick()
        compose.until(10_000) { order() == listOf("FORTE12") }
        compose.onNodeWithText("★ Избранные").performClick()
        compose.until(10_000) { order().size == 3 }

        // Lower-case "n628" must find N628TS.
        compose.onNodeWithText("Поиск: позывной или ICAO").performTextInput("n628")
        compose.until(10_000) { order() == listOf("N628TS") }
        compose.onNodeWithText("Поиск: позывной или ICAO").performTextClearance()

        // Pinning FORTE12 moves it to the top while the others keep the "Новые" order.
        compose.onNode(hasText("📍") and hasAnyAncestor(hasText("FORTE12", substring = true))).performClick()
        compose.until(10_000) { order() == listOf("FORTE12", "AFL200", "N628TS") }
    }

    /**
     * The aircraft card shows the type and the departure airfield, and its star adds and removes
     * the favourite in prefs.
     */
    @Test fun cardShowsTypeAndDepartureAndKeepsTheFavourite() {
        val vm = refreshed(vm(), military, vip, civil)
        vm.selectAircraft("4ca111")
        activity.setContent {
            val s by vm.state.collectAsState()
            AircraftDetailScreen(
                s.aircraftAll.firstOrNull { it.icao24 == "4ca111" }, "4ca111", s.selectedTrack, s.selectedFlight, s.selectedHistory,
                s.detailLoading, s.favorites.contains("4ca111"), ToggleFavorite(vm, "4ca111"), {},
                s.userLat, s.userLon, s.unitsMetric, s.speedUnit,
            )
        }
        compose.onNodeWithText("RQ-4 Global Hawk").assertExists()
        // Flight details load after selection, so the departure line is waited for.
        compose.until(10_000) { compose.onAllNodes(hasText("Кросно (EPKS, Польша)", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Трек: ").assertExists()
        compose.onNode(hasContentDescription("Избранное")).performClick()
        compose.until(10_000) { runBlocking { app.prefs.favorites.first() } == setOf("4ca111") }
        compose.onNode(hasContentDescription("Избранное")).performClick()
        compose.until(10_000) { runBlocking { app.prefs.favorites.first() }.isEmpty() }
    }

    @Test fun departuresCountTheAirfieldsOfSavedDetections() {
        // Two refreshes with the same aircraft save two detections of 4ca111, both from EPKS.
        val vm = refreshed(refreshed(vm(), military, vip), military, vip)
        waitFor { runBlocking { app.repository.historyForIcao24("4ca111") }.size == 2 }
        activity.setContent { val recent by vm.recentDetections.collectAsState(); DeparturesScreen(recent) }
        compose.until(10_000) { compose.onAllNodes(hasText("EPKS")).fetchSemanticsNodes().isNotEmpty() }
        // Fails if EPKS is not in the airport table.
        val krosno = AirportDatabase.lookup("EPKS")!!
        val centre = mapView()!!.mapCenter
        // The map has to be centred on the airfield to within half a degree.
        assertEquals(krosno.lat, centre.latitude, 0.5)
        assertEquals(krosno.lon, centre.longitude, 0.5)
        compose.onNodeWithText("Уникальных аэродромов: 1", substring = true).assertExists()
        compose.onNodeWithText("Кросно").assertExists()
        compose.onNodeWithText("Польша").assertExists()
        // The two detections count as one airfield seen twice.
        compose.onNodeWithText("×2").assertExists()
    }
}
