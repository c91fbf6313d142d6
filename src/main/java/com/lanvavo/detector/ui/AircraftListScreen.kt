package com.lanvavo.detector.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.Units
import com.lanvavo.detector.location.haversineKm
import com.lanvavo.detector.viewmodel.UiState

/**
 * Список бортов раздела «Энтузиаст»: поиск по позывному/ICAO, сортировка («proximity» — ближе ко мне,
 * «time» — новые сверху), только избранные; закреплённые борта всегда наверху.
 */
@Composable
fun AircraftListScreen(
    state: UiState,
    onSelect: (String) -> Unit,
    onToggleFavorite: (String) -> Unit = AircraftListNoOpFavoriteToggle(),
    listSort: String = "proximity",
    favOnly: Boolean = false,
    pinned: Set<String> = emptySet(),
    onSortChange: (String) -> Unit = AircraftListNoOpSortChange(),
    onFavOnlyChange: (Boolean) -> Unit = AircraftListNoOpFavOnlyChange(),
    onPinToggle: (String) -> Unit = AircraftListNoOpPinToggle(),
) {
    val query = remember { mutableStateOf("") }
    val ulat = state.userLat; val ulon = state.userLon
    fun distKm(a: Aircraft): Double? =
        if (ulat != null && ulon != null && a.latitude != null && a.longitude != null) haversineKm(ulat, ulon, a.latitude, a.longitude) else null
    val q = query.value.trim()
    val shown = state.aircraftAll
        .filter { !favOnly || it.icao24.lowercase() in state.favorites }
        .filter { q.isEmpty() || it.icao24.contains(q, true) || it.callsign?.contains(q, true) == true }
        .let { l -> if (listSort == "time") l.sortedByDescending { state.firstSeen[it.icao24] ?: 0L } else l.sortedBy { distKm(it) ?: Double.MAX_VALUE } }
        .sortedByDescending { it.icao24.lowercase() in pinned }

    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query.value,
            onValueChange = AircraftListQueryChangeHandler(query),
            label = { Text("Поиск: позывной или ICAO") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        )
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FilterChip(listSort == "proximity", { onSortChange("proximity") }, label = { Text("Ближе ко мне") })
            FilterChip(listSort == "time", { onSortChange("time") }, label = { Text("Новые") })
            FilterChip(favOnly, ToggleFavOnlyAction(onFavOnlyChange, favOnly), label = { Text("★ Избранные") })
        }
        if (shown.isEmpty()) {
            Text(
                if (favOnly) "Нет избранных бортов в зоне." else "Бортов нет — нажмите «Обновить» на карте.",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(shown, key = AircraftIcao24Selector) { a ->
                Card(
                    onClick = SelectAircraftAction(onSelect, a),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                            val badge = if (a.isMilitary) "🎖 " else if (a.isVip) "👑 " else ""
                            Text(badge + (a.callsign ?: a.icao24.uppercase()), style = MaterialTheme.typography.titleMedium)
                            Text(
                                a.typeProfile?.typeName ?: a.military?.likelyType ?: a.vipProfile?.aircraftType ?: a.originCountry,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            val dist = distKm(a)?.let { " · ${it.toInt()} км" } ?: ""
                            Text(
                                "ICAO ${a.icao24.uppercase()} · ${Units.altitudeShort(a.altitudeMeters, state.unitsMetric)} · ${Units.speed(a.velocity, state.speedUnit)}$dist",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        IconButton(onClick = TogglePinAction(onPinToggle, a)) { AircraftCardPinnedLabel(a.icao24.lowercase() in pinned)() }
                        IconButton(onClick = ToggleFavoriteAction(onToggleFavorite, a)) {
                            AircraftCardFavoriteIcon(a.icao24.lowercase() in state.favorites)()
                        }
                    }
                }
            }
        }
    }
}
