/*
 * Shows where tracked aircraft took off from. The detections are reduced to a count per departure
 * airport code, and that one sorted list feeds three things: a header total, an osmdroid map of
 * the airfields and a scrollable card list. Names, countries and coordinates come from
 * AirportDatabase.lookup, so a code it does not know still gets a card but no marker. When no
 * detection has a departure airport, only the header and a placeholder message appear.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanvavo.detector.data.AirportDatabase
import com.lanvavo.detector.data.DetectionEntity
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun DeparturesScreen(detections: List<DetectionEntity>) {
    // Departure airport code -> number of departures, most frequent first
    val counts = remember(detections) {
        // remember is keyed on detections, so the grouping reruns only when a different list
        // arrives. Null depAirport values are dropped, and uppercasing merges "uuee" and "UUEE"
        // into one entry. sortedByDescending is stable, so airports with equal counts keep the
        // order in which they first appear.
        detections
            .asSequence()
            .mapNotNull { it.depAirport }
            .groupingBy { it.uppercase() }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "🛫 Аэродромы вылета",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                // counts.size is the number of distinct uppercased codes, including codes that
                // AirportDatabase cannot place on the map.
                Text(
                    text = "Откуда взлетали отслеженные борты (по данным OpenSky /flights/aircraft). Уникальных аэродромов: ${counts.size}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // The header above has already been emitted, so it stays visible together with the
        // placeholder.
        if (counts.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = "Пока нет данных о вылетах.\nИнфо подтягивается для критических бортов автоматически.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(24.dp),
                )
            }
            // Column's content lambda is inline, so this return leaves DeparturesScreen itself and
            // skips both the map and the list.
            return
        }

        // factory runs only when the view is created, so the centre is fixed from the counts at
        // that moment. update runs after creation and again on recomposition, rebuilding the
        // markers without moving the camera.
        AndroidView(
            factory = { ctx ->
                // Opens centred on the airfields it marks.
                val marked = counts.mapNotNull { AirportDatabase.lookup(it.key) }
                makeMapView(ctx).apply {
                    // The centre is the plain mean of the latitudes and of the longitudes, so
                    // airfields at 55°N and 59°N centre at 57°N. With no located airfield, the map
                    // keeps the centre set by makeMapView.
                    if (marked.isNotEmpty()) controller.setCenter(GeoPoint(marked.map { it.lat }.average(), marked.map { it.lon }.average()))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .clipToBounds(),
            update = { mv ->
                mv.overlays.clear()
                counts.forEach { (code, n) ->
                    val apt = AirportDatabase.lookup(code) ?: return@forEach
                    // The overlays were cleared just before this loop, so each update leaves one
                    // marker per located airport instead of stacking copies from earlier updates.
                    // Codes that lookup cannot find were skipped by return@forEach.
                    val marker = Marker(mv).apply {
                        position = GeoPoint(apt.lat, apt.lon)
                        title = "${apt.name} ($code)"
                        snippet = "Вылетов: $n"
                        icon = AircraftIconRenderer.makeAirportIcon(mv.context)
                    }
                    mv.overlays.add(marker)
                }
                mv.invalidate()
            },
        )

        LazyColumn(modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)) {
            // The keys are the grouping keys, so they are unique, as LazyColumn requires.
            items(counts, key = { it.key }) { (code, n) ->
                val apt = AirportDatabase.lookup(code)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the text column take the remaining width, which pushes
                        // the count chip to the right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = code,
                                style = MaterialTheme.typography.titleLarge,
                                fontFamily = FontFamily.Monospace,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            // Codes missing from AirportDatabase show a placeholder name, and
                            // their country and coordinates are omitted.
                            Text(
                                text = apt?.name ?: "(не в нашей базе — координаты не известны)",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            apt?.let {
                                Text(
                                    text = it.country,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // Four decimals are shown, so a latitude of 55.97264 appears as
                                // 55.9726°.
                                Text(
                                    text = "%.4f°, %.4f°".format(it.lat, it.lon),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontFamily = FontFamily.Monospace,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // onClick is empty, so the chip only displays the departure count, for
                        // example "×3".
                        AssistChip(onClick = {}, label = { Text("×$n") })
                    }
                }
            }
        }
    }
}
