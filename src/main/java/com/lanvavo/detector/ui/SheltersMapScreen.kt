/*
 * Shows shelters on an osmdroid map inside a Compose screen. The shelters come from two sources: a
 * backend OSM lookup and an on-demand AI search. One remembered MapView is centered on the user,
 * or on a fallback point, and refreshOsm then fills osmList. A separate effect calls
 * renderShelters whenever either list or the position changes, rebuilding every marker and routing
 * taps into the `selected` state. That state drives a bottom panel whose route chip can reach
 * openRoute, which sends a geo intent and falls back to a web map. All screen state lives in
 * remembered MutableStates that are passed explicitly to the helper functions.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.ShelterDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * Карта укрытий: стартовый зум на пользователе + 2 кнопки «＋/−» + кастомный
 * пользовательский пин.
 */
@Composable
fun SheltersMapScreen(userLat: Double?, userLon: Double?, mapTiles: String = "mapnik") {
    // The application instance serves two roles: it is the MapView's context, and it supplies
    // backendRepository for both loaders.
    val app = DetectorApp.instance
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single MapView across recompositions, so overlays and the camera survive.
    // The zoom of 15 set here is overwritten as soon as the location effect runs.
    val mapView = remember {
        MapView(app).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            setHorizontalMapRepetitionEnabled(false)
            setVerticalMapRepetitionEnabled(false)
            controller.setZoom(15.0)
        }
    }
    // Keyed on mapView, so the disposal registered by SheltersMapDisposable runs when this screen
    // leaves composition.
    DisposableEffect(mapView) { SheltersMapDisposable(this, mapView) }
    // Runs again whenever mapTiles changes; "topo" switches to OpenTopo. If setTileSource throws,
    // runCatching keeps the previous source instead of crashing the screen.
    LaunchedEffect(mapTiles) {
        runCatching { mapView.setTileSource(tileSourceForShelters(mapTiles)) }
        mapView.invalidate()
    }

    // OSM and AI results are kept in separate lists so that refreshing one never wipes the other.
    // They are only concatenated when markers are rendered.
    val osmList = remember { mutableStateOf<List<ShelterDto>>(emptyList()) }
    val aiList = remember { mutableStateOf<List<ShelterDto>>(emptyList()) }
    val isRefreshing = remember { mutableStateOf(false) }
    val isAiRunning = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<ShelterDto?>(null) }

    // Runs on first composition and on every coordinate change. With no userLat the map centers on
    // 55.751, 37.618 at zoom 11 instead of 15. refreshOsm launches in the screen scope, not in
    // this effect's scope.
    LaunchedEffect(userLat, userLon) {
        val lat = userLat ?: 55.751
        val lon = userLon ?: 37.618
        val zoom = if (userLat != null) 15.0 else 11.0
        mapView.controller.setZoom(zoom)
        mapView.controller.animateTo(GeoPoint(lat, lon))
        refreshOsm(scope, app, isRefreshing, notice, osmList, aiList, lat, lon)
    }
    // Any change to either list or to the position rebuilds all overlays. OSM entries come first
    // in the combined list, so AI markers are added after them.
    LaunchedEffect(osmList.value, aiList.value, userLat, userLon) {
        renderShelters(mapView, ctx, osmList.value + aiList.value, userLat, userLon, SheltersMapShelterSelector(selected))
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory returns the remembered instance, so AndroidView never creates a second map.
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

        // ЛЕГЕНДА
        Surface(
            modifier = Modifier.align(Alignment.TopStart).padding(12.dp),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 4.dp, shadowElevation = 4.dp,
        ) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text("🛡 Бомбоубежища", style = MaterialTheme.typography.titleMedium)
                Text(
                    "OSM: ${osmList.value.size} · Кабачкович: ${aiList.value.size}",
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "🟢 укрытие · 🟦 метро · 🟣 подсказка ИИ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                if (notice.value != null) {
                    Spacer(Modifier.size(4.dp))
                    Text(notice.value!!, color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }

        // ЦЕНТРИРОВАННЫЙ ЛОАДЕР
        if (isRefreshing.value || isAiRunning.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(52.dp),
            )
        }

        // НИЖНИЙ ЛЕВЫЙ: «мое мест» + ＋/−
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without a user fix, lat/lon fall back to the current center, so this button then
            // only resets the zoom to 15; the emoji shows which case applies.
            SmallFloatingActionButton(
                onClick = {
                    val lat = userLat ?: mapView.mapCenter.latitude
                    val lon = userLon ?: mapView.mapCenter.longitude
                    mapView.controller.animateTo(GeoPoint(lat, lon))
                    mapView.controller.setZoom(15.0)
                },
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Text(if (userLat != null) "🎯" else "🧭") }
            SmallFloatingActionButton(
                onClick = { mapView.controller.zoomIn() },
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Text("+") }
            SmallFloatingActionButton(onClick = { mapView.controller.zoomOut() }) { Text("−") }
        }

        // НИЖНИЙ ПРАВЫЙ: Обновить OSM + ИИ
        Column(
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            // Reloads around the current map center rather than the user, so panning and tapping
            // this button loads shelters for another area.
            SmallFloatingActionButton(
                onClick = {
                    val c = mapView.mapCenter
                    refreshOsm(scope, app, isRefreshing, notice, osmList, aiList, c.latitude, c.longitude)
                },
                modifier = Modifier.padding(bottom = 8.dp),
            ) { Text("⟳") }
            ExtendedFloatingActionButton(
                text = { Text(if (isAiRunning.value) "Ищу…" else "Пусть Кабачкович найдёт") },
                icon = { Text("🔍") },
                onClick = {
                    if (isAiRunning.value) return@ExtendedFloatingActionButton
                    val lat = userLat ?: mapView.mapCenter.latitude
                    val lon = userLon ?: mapView.mapCenter.longitude
                    scope.launch {
                        // The old notice is cleared first so a stale message is not shown during
                        // the search. On success aiList is replaced even by an empty list, which
                        // removes earlier AI markers.
                        isAiRunning.value = true; notice.value = null
                        app.backendRepository.aiFindShelters(lat, lon)
                            .onSuccess {
                                aiList.value = it
                                notice.value = if (it.isEmpty()) "Кабачкович не нашёл укрытий поблизости."
                                else "Кабачкович нашёл ${it.size}. ⚠ координаты приблизительные — проверяйте."
                            }
                            .onFailure { notice.value = "Кабачкович недоступен (лимит запросов или сеть)." }
                        // The flag is cleared after whichever Result branch ran.
                        isAiRunning.value = false
                    }
                },
                containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            )
        }

        // ПАНЕЛЬ ВЫБРАННОГО
        val s = selected.value
        // The panel is shown only while a marker is selected. A source of "deepseek" marks an AI
        // entry, and every other source is labelled as OpenStreetMap.
        if (s != null) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(12.dp),
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 6.dp, shadowElevation = 6.dp,
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("${kindEmoji(s)} ${s.name}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // isNullOrBlank's contract smart-casts s.note to non-null inside this branch.
                    if (!s.note.isNullOrBlank()) Text(s.note, style = MaterialTheme.typography.bodySmall)
                    if (s.source == "deepseek") {
                        Text("⚠ Подсказка ИИ, координаты приблизительные — проверяйте на месте.",
                            color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    } else {
                        Text("Источник: OpenStreetMap",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.size(8.dp))
                    Row(horizontalArrangement = Arrangement.Start) {
                        AssistChip(onClick = OpenRouteAction(ctx, s), label = { Text("🧭") })
                        Spacer(Modifier.size(8.dp))
                        AssistChip(onClick = ClearShelterSelection(selected), label = { Text("✕") })
                    }
                }
            }
        }
    }
}

/**
 * Replaces osmList only on success; on failure the previous markers stay and an error notice is
 * shown. The radius argument is fixed at 10_000. The empty-result hint appears only when aiList is
 * also empty, so existing AI results suppress it.
 */
private fun refreshOsm(
    scope: CoroutineScope, app: DetectorApp,
    isRefreshing: MutableState<Boolean>,
    notice: MutableState<String?>,
    osmList: MutableState<List<ShelterDto>>,
    aiList: MutableState<List<ShelterDto>>,
    lat: Double, lon: Double,
) {
    scope.launch {
        isRefreshing.value = true; notice.value = null
        app.backendRepository.loadShelters(lat, lon, 10_000)
            .onSuccess {
                osmList.value = it
                if (it.isEmpty() && aiList.value.isEmpty()) {
                    notice.value = "Рядом по данным OSM укрытий не найдено. Нажмите «Пусть Кабачкович найдёт»."
                }
            }
            .onFailure { notice.value = "Не удалось загрузить укрытия. Проверьте интернет." }
        isRefreshing.value = false
    }
}

/**
 * Any unknown name falls back to MAPNIK. The wikimedia field is read inside runCatching, so an
 * exception while reading it also yields MAPNIK.
 */
private fun tileSourceForShelters(name: String): ITileSource = when (name) {
    "topo" -> TileSourceFactory.OpenTopo
    "wikimedia" -> runCatching { TileSourceFactory.WIKIMEDIA }.getOrDefault(TileSourceFactory.MAPNIK)
    else -> TileSourceFactory.MAPNIK
}
/**
 * The source is checked before the kind, so an AI entry with kind "metro" still gets 🟣. Unknown
 * kinds share the bunker's 🟢, which matches the legend.
 */
private fun kindEmoji(s: ShelterDto): String = when {
    s.source == "deepseek" -> "🟣"
    s.kind == "bunker" -> "🟢"
    s.kind == "metro" -> "🟦"
    else -> "🟢"
}

private fun renderShelters(
    mapView: MapView, ctx: Context, list: List<ShelterDto>, userLat: Double?, userLon: Double?,
    onTap: (ShelterDto) -> Unit,
) {
    // clear() removes every overlay on the map, not only markers added here, before the user pin
    // and then the shelters are re-added in order.
    mapView.overlays.clear()
    if (userLat != null && userLon != null) {
        mapView.overlays.add(Marker(mapView).apply {
            position = GeoPoint(userLat, userLon)
            // Anchored at bottom center so the tip of the user icon sits on the location; shelter
            // pins use a center anchor instead.
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            title = "Моё местоположение"
            icon = UserLocationIcon.make(mapView.context)
        })
    }
    for (s in list) {
        val color = when {
            // Colors follow the same precedence as kindEmoji: AI first, then metro, then bunker. A
            // bunker gets a darker green than the default.
            s.source == "deepseek" -> 0xFF8E24AA.toInt()
            s.kind == "metro" -> 0xFF1976D2.toInt()
            s.kind == "bunker" -> 0xFF1B5E20.toInt()
            else -> 0xFF2E7D32.toInt()
        }
        mapView.overlays.add(Marker(mapView).apply {
            position = GeoPoint(s.lat, s.lon)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            icon = shelterPin(ctx, color, approx = s.source == "deepseek")
            title = s.name
            snippet = s.note ?: ""
            // Replaces the marker's default click handling; returning true marks the tap as
            // consumed, so a tap only selects the shelter.
            setOnMarkerClickListener { _, _ -> onTap(s); true }
        })
    }
    mapView.invalidate()
}

private fun shelterPin(ctx: Context, color: Int, approx: Boolean): Drawable {
    val density = ctx.resources.displayMetrics.density
    // The size is 18 dp converted to pixels, with a minimum of 30 px. At density 2.0 this gives 36
    // px; at density 1.5, 27 px is raised to 30.
    val size = (18 * density).toInt().coerceAtLeast(30)
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    // The radius leaves a 3 px margin so the 3 px white stroke, centered on the circle's edge,
    // stays inside the bitmap.
    val cx = size / 2f; val cy = size / 2f; val r = cx - 3f
    val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawCircle(cx, cy, r, p)
    p.color = Color.WHITE; p.style = Paint.Style.STROKE; p.strokeWidth = 3f
    canvas.drawCircle(cx, cy, r, p)
    p.style = Paint.Style.FILL; p.textAlign = Paint.Align.CENTER
    p.textSize = size * 0.5f; p.isFakeBoldText = true
    // "≈" marks AI pins with approximate coordinates; every other pin shows "H".
    val txt = if (approx) "≈" else "H"
    val fm = p.fontMetrics
    // The ascent is negative and the descent positive, so subtracting their average moves the
    // baseline to center the glyph. For example, ascent -14 and descent 4 give a baseline of cy +
    // 5.
    canvas.drawText(txt, cx, cy - (fm.ascent + fm.descent) / 2f, p)
    return BitmapDrawable(ctx.resources, bmp)
}

/**
 * The geo URI carries both the point and a label. Uri.encode keeps spaces or parentheses in the
 * name from breaking the label syntax. NEW_TASK allows a non-Activity context to start the intent.
 */
internal fun openRoute(ctx: Context, s: ShelterDto) {
    val uri = Uri.parse("geo:${s.lat},${s.lon}?q=${s.lat},${s.lon}(${Uri.encode(s.name)})")
    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        .onFailure {
            runCatching {
                ctx.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.openstreetmap.org/?mlat=${s.lat}&mlon=${s.lon}#map=17/${s.lat}/${s.lon}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
}
