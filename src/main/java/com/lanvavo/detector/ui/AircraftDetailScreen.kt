/*
 * Composes the aircraft detail screen from data the caller has already loaded: the live aircraft
 * or null, the ICAO, an optional track and flight, and the stored detection history. A top bar
 * shows identity and the favourite toggle, plus search and share actions when live data exists.
 * Below it, a lazy column puts all fixed details into one first item and then adds one line per
 * history entry, keyed by its id. The screen keeps no state of its own. Callbacks go back to the
 * caller, while the units, the user's position and the loading flag only change the text.
 */
package com.lanvavo.detector.ui

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AirportDatabase
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.data.Units
import com.lanvavo.detector.location.haversineKm
import com.lanvavo.detector.network.OpenSkyFlight
import com.lanvavo.detector.network.OpenSkyTrack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Карточка борта: тип, оператор, причина классификации, высота/скорость в выбранных единицах,
 * дистанция до пользователя, последний рейс (аэропорты по AirportDatabase), трек и история
 * обнаружений. [aircraft] null — борт ушёл из зоны, карточка держится на ICAO и истории.
 */
@Composable
fun AircraftDetailScreen(
    aircraft: Aircraft?,
    icao: String,
    track: OpenSkyTrack?,
    flight: OpenSkyFlight?,
    history: List<DetectionEntity>,
    detailLoading: Boolean,
    isFav: Boolean,
    onToggleFav: () -> Unit,
    onBack: () -> Unit,
    userLat: Double?,
    userLon: Double?,
    unitsMetric: Boolean,
    speedUnit: String,
) {
    val ctx = LocalContext.current
    // Built on each recomposition with the device locale. Flight and track times come in seconds
    // and are multiplied by 1000 before formatting, while history detectedAt is used as
    // milliseconds.
    val fmt = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
    // If the clipboard service is unavailable, the safe call leaves the clipboard untouched.
    fun copy(label: String, text: String) =
        ctx.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(label, text))

    Column(Modifier.fillMaxSize()) {
        Surface(Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
            Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { AircraftDetailBackIcon() }
                Column(Modifier.weight(1f)) {
                    // The title falls back to the upper-cased ICAO when there is no live aircraft
                    // or it has no callsign.
                    Text(aircraft?.callsign ?: icao.uppercase(), style = MaterialTheme.typography.titleLarge)
                    Text("ICAO24 ${icao.uppercase()}", style = MaterialTheme.typography.labelSmall)
                }
                IconButton(onClick = onToggleFav) { AircraftCardFavoriteIcon(isFav)() }
                // Search and share need live aircraft data, so they disappear once the aircraft
                // leaves coverage.
                aircraft?.let { a ->
                    IconButton(onClick = AircraftDetailPlanespottersAction(a, this, ctx)) { AircraftDetailSearchIcon() }
                    IconButton(onClick = AircraftDetailShareAction(this, a, ctx)) { AircraftDetailShareIcon() }
                }
            }
        }
        // The progress bar sits above the list, so it stays visible while the list scrolls.
        if (detailLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // All fixed details share one lazy item, and only history entries are separate items.
            item {
                if (aircraft == null) {
                    Text("Борт сейчас вне зоны обзора.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    val a = aircraft
                    // The type comes from the first source that has one: type profile name, then
                    // military likely type, then VIP aircraft type, otherwise "неизвестен".
                    // Example: no profile, but military data with a likely type gives that likely
                    // type.
                    DetailLine("Тип", a.typeProfile?.typeName ?: a.military?.likelyType ?: a.vipProfile?.aircraftType ?: "неизвестен")
                    a.typeProfile?.let { DetailLine("Роль", it.role) }
                    // The operator falls back to originCountry when neither the military nor the
                    // VIP data names one.
                    DetailLine("Оператор", a.military?.operator ?: a.vipProfile?.operator ?: a.originCountry)
                    // Each present source adds one line: the military reason as given, the VIP
                    // role prefixed with "[VIP] ", and the squawk as "[code] title". With no
                    // sources the whole row is hidden.
                    val reasons = listOfNotNull(a.military?.reason, a.vipProfile?.let { "[VIP] " + it.role }, a.squawkAlert?.let { "[${it.code}] ${it.title}" })
                    if (reasons.isNotEmpty()) DetailLine("Почему отмечен", reasons.joinToString("\n"))
                    DetailLine("Высота", Units.altitude(a.altitudeMeters, unitsMetric))
                    DetailLine("Скорость", Units.speed(a.velocity, speedUnit))
                    // Distance needs the user's and the aircraft's coordinates. The haversineKm
                    // result is cut to a whole number, so 12.9 km shows as 12 км.
                    if (userLat != null && userLon != null && a.latitude != null && a.longitude != null) {
                        DetailLine("От меня", "${haversineKm(userLat, userLon, a.latitude, a.longitude).toInt()} км")
                    }
                }
                Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { copy("ICAO24", icao.uppercase()) }) { AircraftDetailCopyIcaoText(this) }
                    // A non-null aircraft?.latitude already proves aircraft is non-null, so the
                    // longitude check needs no safe call.
                    if (aircraft?.latitude != null && aircraft.longitude != null) {
                        // Locale.ROOT keeps a dot as the decimal separator on every device. Five
                        // decimals give text like "12.34567, 45.67890".
                        OutlinedButton(onClick = { copy("Координаты", "%.5f, %.5f".format(Locale.ROOT, aircraft.latitude, aircraft.longitude)) }) {
                            AircraftDetailCoordinatesText(this)
                        }
                    }
                }
                Text("Последний рейс", style = MaterialTheme.typography.titleMedium)
                if (flight != null) {
                    // describe gets the estimated airport code, and the " · time" suffix appears
                    // only when firstSeen is known. The arrival line below follows the same rule
                    // with lastSeen.
                    DetailLine("Вылет", AirportDatabase.describe(flight.estDepartureAirport) + (flight.firstSeen?.let { " · " + fmt.format(Date(it * 1000)) } ?: ""))
                    DetailLine("Прилёт", AirportDatabase.describe(flight.estArrivalAirport) + (flight.lastSeen?.let { " · " + fmt.format(Date(it * 1000)) } ?: ""))
                } else {
                    // While details are loading, the flight slot shows a loading message instead
                    // of the no-data text.
                    Text(if (detailLoading) "Загрузка…" else "Нет данных о рейсе.", style = MaterialTheme.typography.bodySmall)
                }
                // Точки трека OpenSky: [время (с), широта, долгота, высота, курс, на земле].
                val times = track?.path.orEmpty().mapNotNull { (it.firstOrNull() as? Number)?.toLong() }
                // Points whose first element is not a Number are skipped. The first and last times
                // are taken in list order, so a path of three points from t=1000 s to t=1120 s
                // shows 3 points with both times formatted.
                DetailLine("Трек", if (times.isEmpty()) "нет данных" else "${times.size} точек, ${fmt.format(Date(times.first() * 1000))} – ${fmt.format(Date(times.last() * 1000))}")
                // This heading counts every history entry, and the items below list them one by
                // one.
                Text("История обнаружений: ${history.size}", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
            }
            // Keyed by entity id, so ids must be unique within history or the lazy list throws.
            // Each line falls back to regionId when areaHint is null.
            items(history, key = { it.id }) { d ->
                Text(
                    "${fmt.format(Date(d.detectedAt))} · ${d.areaHint ?: d.regionId} · ${Units.altitudeShort(d.altitudeM, unitsMetric)} · ${Units.speed(d.velocityMs, speedUnit)}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Shows the label in the muted onSurfaceVariant colour and the value in the default colour, on one
 * full-width row.
 */
@Composable
private fun DetailLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text("$label: ", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
