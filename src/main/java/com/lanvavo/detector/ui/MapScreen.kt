/*
 * Two Compose map screens built on an osmdroid MapView: a main map of aircraft, alert circles, the
 * user's geozone, position and selected track, and a second map showing only alert markers. Each
 * screen holds a single remembered MapView hosted through AndroidView and detaches it when the
 * composable leaves. LaunchedEffect blocks keyed on state fields rebuild the overlays, and every
 * rebuild clears and redraws the full overlay list. Compose controls on top drive the map
 * controller directly or report back through callbacks and the view model. A snapshot helper
 * renders the map to a PNG and passes it to the system share sheet.
 */
package com.lanvavo.detector.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AircraftTypeProfile
import com.lanvavo.detector.data.AlertsRegionGeo
import com.lanvavo.detector.data.DroneType
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.location.haversineKm
import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.viewmodel.AlertsState
import com.lanvavo.detector.viewmodel.DetectorViewModel
import com.lanvavo.detector.viewmodel.UiState
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

/**
 * Главная карта: борта, тревоги, геозона и маркер пользователя.
 */
@Composable
fun MapScreen(
    state: UiState,
    viewModel: DetectorViewModel,
    alertsState: AlertsState = AlertsState(),
    /** Полупрозрачные круги тревог на карте. */
    alertsOverlayEnabled: Boolean = true,
    onToggleAlertsOverlay: (Boolean) -> Unit = {},
    onOpenDetail: (String) -> Unit = {},
    /** Провайдер тайлов: mapnik / topo / wikimedia. */
    mapTiles: String = "mapnik",
    /** Показывать гражданские борта. */
    showCivilian: Boolean = true,
    /** Авто-центрировать карту по новой CRIT. */
    autoCenterCrit: Boolean = false,
    /** Город пользователя — кнопка центрирования на нём. */
    myCity: UserPrefsStore.MyCity = UserPrefsStore.MyCity("", 0.0, 0.0, 50.0),
    onCycleTiles: () -> Unit = {},
) {
    // The same MapView instance lives across recompositions, so the camera, zoom and tile cache
    // are not reset when the UI state changes.
    val mapView = rememberMapView()
    val ctx = LocalContext.current
    // Filter and immersive flags are local UI state, so they return to their defaults when this
    // composable leaves composition.
    var filter by remember { mutableStateOf(MapFilter.ALL) }
    // Immersive — скрыть верхнюю панель, чтобы карта была свободнее.
    var immersive by remember { mutableStateOf(false) }

    // Detaching on dispose frees the MapView's tile loading and overlays when the screen goes
    // away. The key is the remembered view, so this runs only once per screen lifetime.
    DisposableEffect(mapView) { onDispose { mapView.onDetach() } }

    // Смена тайлов в рантайме.
    LaunchedEffect(mapTiles) {
        // A failed tile-source switch is swallowed, leaving the previous source in place. The
        // invalidate below redraws either way.
        runCatching { mapView.setTileSource(tileSourceFor(mapTiles)) }
        mapView.invalidate()
    }

    // При смене региона — центральный точечный зум.
    LaunchedEffect(state.region.id) {
        // Runs once per distinct region id, not when other fields of state change. The camera pans
        // to the region centre and is then reset to zoom 5.
        mapView.controller.animateTo(GeoPoint(state.region.centerLat, state.region.centerLon))
        mapView.controller.setZoom(5.0)
    }

    // Автоматически фокусируем камеру на свежей CRIT, если пользователь это включил.
    val newCrit = state.newCritAircraft
    // Keyed on both values, so turning auto-centre on while a CRIT is pending also triggers the
    // pan. The CRIT is consumed only when the map actually centres on it. With auto-centre off, or
    // without coordinates, it stays pending in the view model.
    LaunchedEffect(newCrit, autoCenterCrit) {
        // Both coordinates must be non-null, because GeoPoint needs two plain doubles. An aircraft
        // with only one coordinate is skipped.
        if (autoCenterCrit && newCrit?.latitude != null && newCrit.longitude != null) {
            mapView.controller.animateTo(GeoPoint(newCrit.latitude, newCrit.longitude))
            viewModel.consumeNewCrit()
        }
    }

    // When the overlay is off, an empty list is passed, so renderOverlays draws no alert circles.
    // alertsOverlayEnabled is also an effect key, so toggling it redraws straight away.
    val activeAlerts = if (alertsOverlayEnabled) alertsState.alerts else emptyList()

    // Overlays are rebuilt only when one of these keys changes. state is read as a whole inside
    // renderOverlays, but fields outside this key list do not by themselves cause a redraw.
    LaunchedEffect(
        state.aircraftAll, state.selectedTrack, state.geozone,
        state.userLat, state.userLon,
        alertsOverlayEnabled, alertsState.alerts,
        filter, showCivilian,
    ) {
        // renderOverlays clears the overlay list first, so every pass draws from scratch. Anything
        // added to this MapView elsewhere is removed on the next pass.
        renderOverlays(
            mapView = mapView,
            state = state,
            droneAlerts = activeAlerts,
            filter = filter,
            showCivilian = showCivilian,
            onTap = { icao -> viewModel.selectAircraft(icao) },
        )
    }

    Box(Modifier.fillMaxSize()) {
        // The factory returns the remembered view instead of creating one, so the Compose tree and
        // the effects above control the same map. clipToBounds keeps map drawing inside its slot.
        AndroidView(
            factory = { mapView },
            modifier = Modifier.fillMaxSize().clipToBounds(),
        )

        // ── Сверху-слева: реестр состояния + Immersive-скрытие ──
        if (!immersive) {
            // The status card, chips and filter row are only composed when immersive mode is off.
            // Hiding them also drops showLegend, so an open legend closes.
            Column(Modifier.align(Alignment.TopStart).padding(12.dp)) {
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 4.dp,
                    shadowElevation = 4.dp,
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(state.region.title, style = MaterialTheme.typography.titleMedium)
                        Text(
                            "Военных бортов: ${state.aircraftMilitary.size}  •  Всего: ${state.aircraftAll.size}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Session counters come straight from UiState, and this composable does
                        // not reset them.
                        Text(
                            text = "За сессию: ${state.sessionMilitary} воен. • ${state.sessionCrit} CRIT • ${state.sessionDrones} БЛА",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // The error line is shown only while lastError is non-null. A spacer
                        // separates it from the counters.
                        state.lastError?.let {
                            Spacer(Modifier.size(4.dp))
                            Text(
                                text = it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                }
                Spacer(Modifier.size(8.dp))
                // Declared inside the non-immersive branch, so this state is forgotten whenever
                // the panel is hidden.
                var showLegend by remember { mutableStateOf(false) }
                Row {
                    // The chip does not change anything itself. It reports the inverted flag to
                    // the caller, which must pass the new alertsOverlayEnabled back in. The count
                    // shown is the full alert list, not only alerts whose region resolves to a
                    // circle.
                    AssistChip(
                        onClick = { onToggleAlertsOverlay(!alertsOverlayEnabled) },
                        label = {
                            Text(if (alertsOverlayEnabled) "🛡 алерты ON (${alertsState.alerts.size})" else "🛡 алерты OFF")
                        },
                    )
                    Spacer(Modifier.size(6.dp))
                    AssistChip(
                        onClick = { showLegend = true },
                        label = { Text("🗺 легенда") },
                    )
                }
                Spacer(Modifier.size(6.dp))
                // Horizontal scroll lets every MapFilter chip fit on narrow screens. Selecting one
                // replaces filter, which is an overlay effect key, so the markers redraw.
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    MapFilter.entries.forEach { f ->
                        FilterChip(
                            selected = filter == f,
                            onClick = { filter = f },
                            label = { Text(f.label, style = MaterialTheme.typography.labelMedium) },
                        )
                        Spacer(Modifier.size(6.dp))
                    }
                }
                // The legend is static text and does not reflect the current overlays.
                if (showLegend) {
                    AlertDialog(
                        onDismissRequest = { showLegend = false },
                        confirmButton = { TextButton(onClick = { showLegend = false }) { Text("OK") } },
                        title = { Text("Легенда карты · условные обозначения") },
                        text = {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                LegendRow("Борт с сингальтоном", "контакт с прошлой сессии, ждём подтверждения")
                                LegendRow("Борт мигает (CRIT)", "Mavic/FPV/Shahed/One Way — катастрофически опасный")
                                LegendRow("Красные круги", "активная интенсивная тревога или артобстрел")
                                LegendRow("Оранжевые круги", "осторожно — слабый сигнал")
                                LegendRow("● Синий круг — geozone", "твой мониторинг-радиус")
                                LegendRow("Синий кружок с точкой + halo", "**ТЫ ТУТ** — твоё местоположение")
                                LegendRow("🔴 Красная линия", "кем-то выбранный борт (тап на маркере)")
                            }
                        },
                    )
                }
            }
        }

        // ── Центр-спиннер при loading ──
        if (state.loading) {
            // Drawn over the map while state.loading is true. It does not block map gestures.
            CircularProgressIndicator(
                Modifier.align(Alignment.Center).size(56.dp),
            )
        }

        // ── Снизу-слева: mapTools ──
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Immersive toggle
            SmallFloatingActionButton(
                onClick = { immersive = !immersive },
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Text(if (immersive) "🔼" else "🔽") }
            // Tile source cycle
            SmallFloatingActionButton(
                onClick = onCycleTiles,
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Icon(Icons.Default.Layers, null) }
            // My location center
            if (myCity.isSet) {
                // Shown only when a city is set. The camera pans to the city and then applies zoom
                // 8. The city's radius is not used here.
                SmallFloatingActionButton(
                    onClick = {
                        mapView.controller.animateTo(GeoPoint(myCity.lat, myCity.lon))
                        mapView.controller.setZoom(8.0)
                    },
                    modifier = Modifier.padding(bottom = 8.dp),
                ) { Icon(Icons.Default.MyLocation, null) }
            }
            // Zoom buttons call the osmdroid controller directly, so they bypass Compose state. No
            // recomposition follows.
            SmallFloatingActionButton(
                onClick = { mapView.controller.zoomIn() },
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Icon(Icons.Default.Add, null) }
            SmallFloatingActionButton(onClick = { mapView.controller.zoomOut() }) { Icon(Icons.Default.Remove, null) }
        }

        // ── Снизу-справа: action buttons ──
        Column(
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // Кнопка «Подробнее» — открывает карточку выбранного борта
            state.selectedIcao?.let { sel ->
                val selectedAircraft = state.aircraftAll.find { it.icao24 == sel }
                // The label prefers the callsign. If the selected ICAO is not in aircraftAll any
                // more, or has no callsign, the upper-cased ICAO is shown instead.
                val csLabel = selectedAircraft?.callsign ?: sel.uppercase()
                ExtendedFloatingActionButton(
                    onClick = { onOpenDetail(sel) },
                    icon = { Icon(Icons.Default.Info, null) },
                    text = { Text("Подробнее: $csLabel") },
                    modifier = Modifier.padding(bottom = 8.dp),
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                )
            }
            Row {
                // Snapshot failures, such as file or chooser errors, are swallowed so a tap cannot
                // crash the screen.
                SmallFloatingActionButton(onClick = { runCatching { shareMapSnapshot(ctx, mapView) } }) {
                    Icon(Icons.Default.Share, null)
                }
                Spacer(Modifier.size(10.dp))
                // Refresh is delegated to the view model. The spinner above appears only if the
                // view model sets state.loading.
                ExtendedFloatingActionButton(
                    onClick = { viewModel.refresh() },
                    icon = { Icon(Icons.Default.Refresh, null) },
                    text = { Text("Обновить") },
                )
            }
        }

        // ── Значок трансляции (reactor) ──
        if (state.reactorBroadcasting) {
            // The badge is drawn top-right only while state.reactorBroadcasting is true. It is
            // independent of immersive mode.
            Surface(
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp),
                shape = MaterialTheme.shapes.small,
                color = androidx.compose.ui.graphics.Color(0xFFD50000),
                tonalElevation = 0.dp, shadowElevation = 0.dp,
            ) {
                Text(
                    text = "📡 Broadcasting",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = androidx.compose.ui.graphics.Color.White,
                )
            }
        }
    }
}

/**
 * CRITICAL matches either a CRITICAL threat profile or the emergency flag, so a civil aircraft in
 * emergency also passes. CIVIL excludes VIP aircraft as well as military ones.
 */
private fun passesFilter(a: Aircraft, f: MapFilter): Boolean = when (f) {
    MapFilter.ALL -> true
    MapFilter.MILITARY -> a.isMilitary
    MapFilter.CRITICAL -> a.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL || a.isEmergency
    MapFilter.CIVIL -> !a.isMilitary && !a.isVip
}

/**
 * Unknown names fall back to MAPNIK. The wikimedia source is wrapped so that if it cannot be
 * obtained, MAPNIK is used instead.
 */
private fun tileSourceFor(name: String): ITileSource = when (name) {
    "topo" -> TileSourceFactory.OpenTopo
    "wikimedia" -> runCatching { TileSourceFactory.WIKIMEDIA }.getOrDefault(TileSourceFactory.MAPNIK)
    else -> TileSourceFactory.MAPNIK
}

@Composable
private fun rememberMapView(): MapView {
    return remember {
        // Built with the application instance rather than LocalContext.current. Compose remember
        // keeps one view per call site, so MapScreen and AlertsMapScreen each own their own
        // MapView.
        makeMapView(DetectorApp.instance)
    }
}

/** MapView с настройками приложения (MAPNIK, мультитач, без повторения мира). */
internal fun makeMapView(ctx: android.content.Context): MapView = MapView(ctx).apply {
    // MAPNIK is the starting source. The tile effect in each screen replaces it when mapTiles
    // names another.
    setTileSource(TileSourceFactory.MAPNIK)
    setMultiTouchControls(true)
    // With repetition off in both directions, the world is drawn once, so markers do not appear in
    // duplicate copies when panning.
    isHorizontalMapRepetitionEnabled = false
    isVerticalMapRepetitionEnabled = false
    // Не даём родителю перехватывать жесты карты.
    @Suppress("ClickableViewAccessibility")
    setOnTouchListener { v, ev ->
        if (ev.action == android.view.MotionEvent.ACTION_DOWN) {
            // Stops scrolling parents from taking over a drag once a touch begins on the map.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (ev.action == android.view.MotionEvent.ACTION_UP) {
            // performClick on release keeps click handling and accessibility events consistent
            // with the custom listener.
            v.performClick()
        }
        // Returning false leaves the event unconsumed, so MapView still does its own panning and
        // pinch zoom.
        false
    }
    // Starting zoom. MapScreen resets it to 5 when the region changes, and AlertsMapScreen
    // overrides it on entry.
    controller.setZoom(5.0)
}

/** Строка легенды карты: обозначение и пояснение. */
@Composable
private fun LegendRow(title: String, text: String) {
    // Title and explanation stacked, with the explanation in the smaller muted style.
    Column {
        Text(title, style = MaterialTheme.typography.labelLarge)
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Перерисовывает все overlay-объекты (круги тревог, геозона, маркеры, линия трека). */
private fun renderOverlays(
    mapView: MapView,
    state: UiState,
    droneAlerts: List<AlertDto>,
    filter: MapFilter,
    showCivilian: Boolean,
    onTap: (String) -> Unit,
) {
    // Overlays are added in a fixed order, and osmdroid draws later overlays above earlier ones.
    // The order is alert circles, geozone, user marker, aircraft, then the track line, so the line
    // ends up on top.
    mapView.overlays.clear()

    // ── Круги тревог ──
    for (a in droneAlerts) {
        // Only the region name is used. Alerts whose region AlertsRegionGeo cannot resolve get no
        // circle, and their own lat/lon fields are ignored here.
        val center = AlertsRegionGeo.lookup(a.region) ?: continue
        // Every alert circle has the same fixed radius, whatever its severity.
        val radiusMeters = 80_000.0
        val polygon = Polygon().apply {
            val pts = Polygon.pointsAsCircle(GeoPoint(center.lat, center.lon), radiusMeters)
            setPoints(pts)
            // Fill alpha varies by severity: 110 for critical, 96 for warning, 80 for the rest.
            // Unlike the alerts-only map, "clear" alerts are still drawn here, in green.
            val (fillArgb, stroke) = when (a.severity) {
                "critical" -> Color.argb(110, 213, 0, 0) to Color.parseColor("#D50000")
                "warning" -> Color.argb(96, 251, 140, 0) to Color.parseColor("#FB8C00")
                "clear" -> Color.argb(80, 46, 125, 50) to Color.parseColor("#2E7D32")
                else -> Color.argb(80, 25, 118, 210) to Color.parseColor("#1976D2")
            }
            fillPaint.color = fillArgb
            outlinePaint.color = stroke
            outlinePaint.strokeWidth = 3f
        }
        mapView.overlays.add(polygon)
    }

    // ── Geozone пользователя ──
    if (state.geozone.enabled) {
        // radiusKm is converted to metres for pointsAsCircle. For example, a 50 km geozone becomes
        // a 50000 m polygon around its centre.
        val g = state.geozone
        val circle = Polygon().apply {
            val pts = Polygon.pointsAsCircle(GeoPoint(g.centerLat, g.centerLon), g.radiusKm * 1000.0)
            setPoints(pts)
            fillPaint.color = Color.argb(48, 33, 150, 243)
            outlinePaint.color = Color.parseColor("#1976D2")
            outlinePaint.strokeWidth = 4f
        }
        mapView.overlays.add(circle)
    }

    // ── Маркер местоположения пользователя ──
    val ulat = state.userLat; val ulon = state.userLon
    // Both coordinates must be known. If either is null, no user marker is drawn and aircraft
    // snippets omit the distance line.
    if (ulat != null && ulon != null) {
        val marker = Marker(mapView).apply {
            position = GeoPoint(ulat, ulon)
            // Bottom-center anchor — маркер «стоит ножкой» на координате, а не центрируется.
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            title = "Моё местоположение"
            // Four decimal places in the snippet, formatted with the default locale, so the
            // decimal separator can differ by device language.
            snippet = "%.4f, %.4f".format(ulat, ulon)
            // A fresh icon is built for every render pass.
            icon = UserLocationIcon.make(mapView.context)
        }
        mapView.overlays.add(marker)
    }

    // Created once per render and shared by all aircraft markers in this pass. The device time
    // zone and locale apply.
    val tsFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    for (a in state.aircraftAll) {
        // Two gates apply in sequence. Example: with filter CIVIL and showCivilian off, a plain
        // civil aircraft passes the filter but is dropped here, so only civil aircraft with a
        // squawk alert remain.
        if (!passesFilter(a, filter)) continue
        if (!showCivilian && !a.isMilitary && !a.isVip && a.squawkAlert == null) continue
        // Aircraft without a position are skipped. They still count in the status card totals.
        val lat = a.latitude ?: continue
        val lon = a.longitude ?: continue
        val marker = Marker(mapView).apply {
            position = GeoPoint(lat, lon)
            // Centre anchor, so the aircraft icon sits on the coordinate itself. The user marker
            // stands on it by its bottom edge instead.
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // The marker title falls back to the ICAO code when there is no callsign.
            title = a.callsign ?: a.icao24
            val sb = StringBuilder()
            sb.append("ICAO: ").append(a.icao24.uppercase())
            sb.append("\nСтрана: ").append(a.originCountry)
            // Dividing feet by 100 gives the flight level, so 35000 feet reads as about FL350.
            a.altitudeFeet?.let { sb.append("\nЭшелон: ~FL").append(it / 100) }
            a.speedKmh?.let { sb.append("\nСкорость: $it км/ч") }
            a.military?.let { m ->
                sb.append("\n[ВОЕННЫЙ] ").append(m.operator)
                // Type and role are shown only for military aircraft that have a type profile. The
                // military reason line always follows.
                if (a.typeProfile != null) {
                    sb.append("\nТип: ").append(a.typeProfile.typeName)
                    sb.append("\nРоль: ").append(a.typeProfile.role)
                }
                sb.append("\n").append(m.reason)
            }
            // Время первого обнаружения
            state.firstSeen[a.icao24]?.let { ts ->
                sb.append("\nОбнаружен: ").append(tsFmt.format(Date(ts)))
            }
            // Distance от пользователя
            if (ulat != null && ulon != null) {
                // Great-circle distance from the user, truncated to whole kilometres, so 12.9 km
                // is shown as 12.
                val km = haversineKm(ulat, ulon, lat, lon).toInt()
                sb.append("\nДистанция от меня: $km км")
            }
            snippet = sb.toString()
            // A fresh icon is built for each aircraft on every pass.
            icon = AircraftIconRenderer.makeIcon(mapView.context, a)
            // A tap reports the ICAO to the caller and opens the info window. Returning true
            // consumes the tap, so the default marker click handling is skipped.
            setOnMarkerClickListener { _, _ ->
                onTap(a.icao24)
                showInfoWindow()
                true
            }
        }
        mapView.overlays.add(marker)
    }

    // ── Красная линия выбранного трека ──
    state.selectedTrack?.path?.let { pts ->
        val points = pts.mapNotNull {
            // Each path entry is read by position, with index 1 as latitude and index 2 as
            // longitude. Entries that are too short or hold non-numbers are dropped.
            val lat = (it.getOrNull(1) as? Number)?.toDouble()
            val lon = (it.getOrNull(2) as? Number)?.toDouble()
            if (lat != null && lon != null) GeoPoint(lat, lon) else null
        }
        // A line needs at least two valid points. A single point draws nothing.
        if (points.size >= 2) {
            val pl = Polyline().apply {
                setPoints(points)
                outlinePaint.color = Color.parseColor("#FF1744")
                outlinePaint.strokeWidth = 6f
            }
            mapView.overlays.add(pl)
        }
    }

    // A single invalidate after the full rebuild triggers one redraw instead of one per overlay.
    mapView.invalidate()
}

/** Скриншот текущей карты → share-sheet. */
private fun shareMapSnapshot(ctx: android.content.Context, mapView: MapView) {
    // Before layout the view has zero size, and Bitmap.createBitmap rejects zero dimensions, so
    // the call returns without sharing anything.
    val w = mapView.width
    val h = mapView.height
    if (w <= 0 || h <= 0) return
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bmp)
    // Draws the map's current on-screen content, overlays included, into an off-screen bitmap.
    mapView.draw(canvas)
    // The snapshot goes to app-private storage. The fixed file name means each share overwrites
    // the previous snapshot.
    val dir = File(ctx.filesDir, "reports").apply { mkdirs() }
    val out = File(dir, "map-snapshot.png")
    // PNG is lossless, so the quality value has no effect for this format.
    FileOutputStream(out).use { fos -> bmp.compress(Bitmap.CompressFormat.PNG, 90, fos) }
    // The authority string must match a FileProvider declared in the manifest, or getUriForFile
    // throws. The share button's runCatching then swallows the error.
    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", out)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, "Карта военной активности — Детектор летающих кабачков")
        // The read grant lets the receiving app open the content URI without storage permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser is started from the composition's context, which is used here as an Activity
    // context.
    ctx.startActivity(Intent.createChooser(send, "Поделиться картой"))
}

/**
 * Карта только с маркерами тревог.
 */
@Composable
fun AlertsMapScreen(
    alertsState: AlertsState,
    mapTiles: String = "mapnik",
    myCity: UserPrefsStore.MyCity = UserPrefsStore.MyCity("", 0.0, 0.0, 50.0),
    onCycleTiles: () -> Unit = {},
) {
    // A separate MapView from the main screen's, with its own camera and overlays.
    val mapView = rememberMapView()
    // The alert behind the tapped marker. null hides the bottom card.
    var selected by remember { mutableStateOf<AlertDto?>(null) }
    val ctx = LocalContext.current

    // Same lifecycle rule as MapScreen: the view is detached when this screen leaves composition.
    DisposableEffect(mapView) { onDispose { mapView.onDetach() } }
    // Switching tiles at runtime. A failure is ignored and the current tiles stay.
    LaunchedEffect(mapTiles) {
        runCatching { mapView.setTileSource(tileSourceFor(mapTiles)) }
        mapView.invalidate()
    }
    // Runs once per entry into composition, so a later change to myCity does not re-centre. Zoom
    // is set before the pan: 7 around the user's city, 4 around the fixed fallback point.
    LaunchedEffect(Unit) {
        val center = if (myCity.isSet) GeoPoint(myCity.lat, myCity.lon) else GeoPoint(54.0, 40.0)
        mapView.controller.setZoom(if (myCity.isSet) 7.0 else 4.0)
        mapView.controller.animateTo(center)
    }

    // Markers are rebuilt whenever the alert list instance changes. Taps write into selected,
    // which shows the card below.
    LaunchedEffect(alertsState.alerts) {
        renderAlertMarkers(mapView, ctx, alertsState.alerts) { selected = it }
    }

    // Активных тревог (не в 'clear') за последние 90 минут
    val nowMs = System.currentTimeMillis()
    // Counts non-clear alerts from the last 90 minutes, which is 5400000 ms. The markers use a
    // 6-hour window, so an alert 2 hours old has a pin but is not counted. The count only updates
    // when the screen recomposes.
    val activeNow = alertsState.alerts.count { it.severity != "clear" && (nowMs - it.ts) < 90*60*1000 }

    Box(Modifier.fillMaxSize()) {
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize().clipToBounds())

        Surface(
            modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 4.dp, shadowElevation = 4.dp,
        ) {
            Column(Modifier.padding(12.dp)) {
                // The top-left card shows the active count, the colour key and a tile-cycle chip.
                Text("🛡 Карта угроз", style = MaterialTheme.typography.titleMedium)
                Text("Активных сигналов: $activeNow", style = MaterialTheme.typography.bodySmall)
                Text(
                    text = "🔴 тревога · 🟠 внимание · 🔵 инфо",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.size(6.dp))
                // The label says "рельеф" only for topo. Any other tile name shows "карта".
                AssistChip(
                    onClick = onCycleTiles,
                    label = {
                        Text("🗺 ${if (mapTiles == "topo") "рельеф" else "карта"}")
                    },
                )
            }
        }

        // Карточка выбранной тревоги
        selected?.let { a ->
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp),
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 6.dp, shadowElevation = 6.dp,
            ) {
                Column(Modifier.padding(14.dp)) {
                    // The emoji comes from DroneType.byId, looked up from the alert's type id.
                    val t = DroneType.byId(a.type)
                    // The district is appended after a separator only when it is non-blank.
                    Text("${t.emoji} ${a.region}${if (!a.district.isNullOrBlank()) " · ${a.district}" else ""}",
                        style = MaterialTheme.typography.titleSmall)
                    Text(a.title, style = MaterialTheme.typography.bodyMedium)
                    // The body line is skipped when blank, so the card does not show an empty row.
                    if (a.body.isNotBlank()) {
                        Text(a.body,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Spacer(Modifier.size(6.dp))
                    // Clears the selection only. The markers stay on the map.
                    AssistChip(onClick = { selected = null }, label = { Text("Скрыть") })
                }
            }
        }

        // Shown only when the whole list is empty. If all alerts are old or clear, the map has no
        // pins and this message does not appear.
        if (alertsState.alerts.isEmpty()) {
            Surface(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 3.dp, shadowElevation = 0.dp,
            ) {
                Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Тревог нет — спокойный период.")
                    Text("Слушаем каналы каждые 2 минуты.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * Like renderOverlays, this clears every overlay first, so the map shows only the markers added
 * here.
 */
private fun renderAlertMarkers(
    mapView: MapView,
    ctx: android.content.Context,
    alerts: List<AlertDto>,
    onTap: (AlertDto) -> Unit,
) {
    mapView.overlays.clear()
    val now = System.currentTimeMillis()
    // Берём только свежие (за последние 6ч) и не 'clear' — остальные не показываем
    val recent = alerts.sortedByDescending { it.ts }.filter { it.severity != "clear" && now - it.ts <= 6*3600*1000 }
    for (a in recent) {
        // An alert's own coordinates take priority. Otherwise the region centre is used. Alerts
        // with neither are skipped, and these can also end up stacked on one regional point.
        val center = if (a.lat != null && a.lon != null) {
            GeoPoint(a.lat, a.lon)
        } else {
            val g = AlertsRegionGeo.lookup(a.region) ?: continue
            GeoPoint(g.lat, g.lon)
        }
        val t = DroneType.byId(a.type)
        val marker = Marker(mapView).apply {
            position = center
            // A new pin bitmap is made for every marker.
            icon = alertPin(ctx, alertSeverityColor(a.severity))
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            title = "${t.emoji} ${a.region}"
            snippet = a.title
            // Returning true consumes the tap, so only the bottom card opens and the default info
            // window does not.
            setOnMarkerClickListener { _, _ -> onTap(a); true }
        }
        mapView.overlays.add(marker)
    }
    mapView.invalidate()
}

/**
 * Severities other than critical, warning and clear fall through to blue. Only the first three
 * have their own colours.
 */
private fun alertSeverityColor(sev: String): Int = when (sev) {
    "critical" -> 0xFFD50000.toInt()
    "warning"  -> 0xFFFB8C00.toInt()
    "clear"    -> 0xFF2E7D32.toInt()
    else       -> 0xFF1976D2.toInt()
}

private fun alertPin(ctx: android.content.Context, color: Int): android.graphics.drawable.Drawable {
    // The size is 16 dp converted to pixels, with a minimum of 28 px. A density of 1.0 gives 16,
    // raised to 28; a density of 3.0 gives 48.
    val sz = (ctx.resources.displayMetrics.density * 16).toInt().coerceAtLeast(28)
    val bmp = android.graphics.Bitmap.createBitmap(sz, sz, android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bmp)
    // Centre of the square bitmap. For sz 28 this is 14, giving a circle radius of 11.
    val c = sz / 2f
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }
    // The radius is inset by 3 px so that the centred 3 px white stroke drawn next stays inside
    // the bitmap.
    canvas.drawCircle(c, c, c - 3f, paint)
    paint.color = 0xFFFFFFFF.toInt()
    paint.style = android.graphics.Paint.Style.STROKE
    paint.strokeWidth = 3f
    // The same circle is drawn again as a white outline, so the pin stays visible on dark and
    // coloured tiles.
    canvas.drawCircle(c, c, c - 3f, paint)
    return android.graphics.drawable.BitmapDrawable(ctx.resources, bmp)
}
