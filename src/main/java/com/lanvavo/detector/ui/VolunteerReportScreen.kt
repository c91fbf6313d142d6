/*
 * Builds the volunteer threat-report form as a Compose screen and sends the finished report
 * through the app's backend repository. All form values live in remembered state holders inside
 * VolunteerReportScreen. Composition reads those holders to draw the drone-type grid, the region
 * menu, the text fields, the severity chips and the optional coordinate chip. The send button
 * first checks that a region has been chosen. It then reads every holder at once in a coroutine
 * and turns the result into either an error line or a confirmation dialog. TypeButton draws one
 * tile of the type grid.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.AlertRegions
import com.lanvavo.detector.data.DroneType
import com.lanvavo.detector.location.LocationProvider
import kotlinx.coroutines.launch

/**
 * Экран волонтёрского оповещения: что замечено, где, уровень угрозы и отправка.
 */
@Composable
fun VolunteerReportScreen() {
    val context = LocalContext.current
    val app = DetectorApp.instance
    val scope = rememberCoroutineScope()

    // Until the stored preference emits, the screen sees "all", which the send handler treats as
    // no region chosen.
    val defaultRegion = app.prefs.alertRegionId.collectAsState(initial = "all").value
    // Keyed on defaultRegion, so a new value emitted by the preference re-creates this state and
    // replaces any region the user picked from the menu.
    val regionId = remember(defaultRegion) { mutableStateOf(defaultRegion) }
    var regionMenu = remember { mutableStateOf(false) }

    var locality = remember { mutableStateOf("") }   // населённый пункт — поле ввода
    // The starting values "unknown" and "warning" are the ids that the type tiles and severity
    // chips compare against to show their selected state.
    var droneType = remember { mutableStateOf("unknown") }
    var severity = remember { mutableStateOf("warning") }
    var comment = remember { mutableStateOf("") }
    // Defaults to true, so known coordinates are attached unless the user turns the chip off.
    var withLocation = remember { mutableStateOf(true) }
    var coords = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var sending = remember { mutableStateOf(false) }
    var resultMsg = remember { mutableStateOf<String?>(null) }
    var error = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the lookup runs once per entry into composition. If no last location is
    // returned, coords stays null and the coordinate chip is never shown.
    LaunchedEffect(Unit) {
        LocationProvider(context).lastKnown()?.let { coords.value = it.latitude to it.longitude }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Surface(color = MaterialTheme.colorScheme.errorContainer, tonalElevation = 3.dp,
            modifier = Modifier.fillMaxWidth()) {
            Text("Сообщить об угрозе", Modifier.padding(16.dp), fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)
        }

        Column(Modifier.padding(16.dp)) {
            Text("1. Что замечено?", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            // Lays the types out two per row. For example, five types give rows of 2, 2 and 1.
            DroneType.pickList.chunked(2).forEach { chunk ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    chunk.forEach { t ->
                        TypeButton(t, droneType.value == t.id, Modifier.weight(1f),
                            onClick = { droneType.value = t.id })
                    }
                    // A lone tile in the last row gets an equal-weight spacer beside it, so it
                    // keeps half the width instead of stretching across the row.
                    if (chunk.size == 1) Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.size(8.dp))
            }

            Spacer(Modifier.size(8.dp))
            Text("2. Где?", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            Box {
                AssistChip(onClick = { regionMenu.value = true },
                    label = { Text("Регион: ${AlertRegions.titleOf(regionId.value)} ▾") })
                DropdownMenu(expanded = regionMenu.value, onDismissRequest = { regionMenu.value = false }) {
                    // Every entry of AlertRegions.SUBJECTS becomes a menu item. Choosing one sets
                    // the region id and closes the menu, and the chip label reads the title back
                    // through titleOf.
                    AlertRegions.SUBJECTS.forEach { r ->
                        DropdownMenuItem(
                            text = { Text(r.title) },
                            onClick = { regionId.value = r.id; regionMenu.value = false },
                        )
                    }
                }
            }
            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = locality.value,
                onValueChange = { if (it.length <= 80) locality.value = it },
                label = { Text("Ваш населённый пункт (по желанию)") },
                placeholder = { Text("например: Требуются") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.size(12.dp))
            Text("3. Уровень", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // The two chips act as a single choice: each sets severity to its own fixed
                // string, and selection is shown by comparing against that string.
                FilterChip(selected = severity.value == "warning", onClick = { severity.value = "warning" },
                    label = { Text("🟡 Предупреждение", Modifier.padding(vertical = 6.dp)) })
                FilterChip(selected = severity.value == "critical", onClick = { severity.value = "critical" },
                    label = { Text("🔴 Угроза атаки", Modifier.padding(vertical = 6.dp)) })
            }

            Spacer(Modifier.size(12.dp))
            OutlinedTextField(
                value = comment.value,
                onValueChange = { if (it.length <= 300) comment.value = it },
                label = { Text("Комментарий (по желанию)") },
                placeholder = { Text("Высота, куда летит, ориентир...") },
                singleLine = false,
                maxLines = 4,
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )

            val c = coords.value
            if (c != null) {
                Spacer(Modifier.size(8.dp))
                FilterChip(selected = withLocation.value,
                    onClick = { withLocation.value = !withLocation.value },
                    label = { Text("Приложить мои координаты (%.2f, %.2f)".format(c.first, c.second)) })
            }

            // Shows the last validation or send error. It is cleared when a new send starts.
            error.value?.let { Spacer(Modifier.size(8.dp)); Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

            Spacer(Modifier.size(16.dp))
            Button(
                onClick = {
                    if (regionId.value.isBlank() || regionId.value == "all") {
                        error.value = "Выберите регион"
                        return@Button
                    }
                    sending.value = true
                    error.value = null
                    scope.launch {
                        try {
                            // Coordinates are read when the send happens, not when the chip was
                            // last drawn.
                            val c = coords.value
                            val res = app.backendRepository.reportDrone(
                                type = droneType.value,
                                title = DroneType.byId(droneType.value).title,
                                body = comment.value,
                                region = AlertRegions.titleOf(regionId.value),
                                regionId = regionId.value,
                                district = locality.value.ifBlank { null },
                                severity = severity.value,
                                lat = if (withLocation.value) c?.first else null,
                                lon = if (withLocation.value) c?.second else null,
                            ).getOrThrow()
                            // The success text includes the notified count from the backend
                            // response.
                            resultMsg.value =
                                "Спасибо! Оповещение отправлено — волонтёры получат уведомление (кого разбудили: ${res.notified})."
                        } catch (e: Exception) {
                            error.value = "Не удалось отправить: ${e.message}"
                        } finally {
                            // Runs after both success and failure, so the button is always enabled
                            // again and its spinner removed.
                            sending.value = false
                        }
                    }
                },
                enabled = !sending.value,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While sending, a small white spinner sits in front of the label.
                if (sending.value) { CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White); Spacer(Modifier.size(8.dp)) }
                Text(if (sending.value) "Отправка…" else "📣 ОТПРАВИТЬ ОПОВЕЩЕНИЕ", fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.size(12.dp))
            Text("Справочно-информационное гражданское оповещение. В ЧС следуйте указаниям МЧС и местных властей.",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.size(24.dp))
        }
    }

    // The dialog sits outside the scrolling column and shows whenever a result message exists.
    // Dismissing it clears the message. The form fields keep their values after a successful send.
    resultMsg.value?.let { msg ->
        AlertDialog(
            onDismissRequest = { resultMsg.value = null },
            confirmButton = { TextButton(onClick = { resultMsg.value = null }) { Text("OK") } },
            title = { Text("Отправлено") }, text = { Text(msg) },
        )
    }
}

/**
 * Draws one drone type as a clickable card with its emoji above its title. The primary colour pair
 * marks the selected card and the surface-variant pair marks the others. The caller decides
 * selection and handles the click.
 */
@Composable
private fun TypeButton(t: DroneType, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Card(
        modifier = modifier.clickable { onClick() },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(t.emoji, style = MaterialTheme.typography.headlineMedium)
            Text(t.title,
                color = if (selected) MaterialTheme.colorScheme.onPrimary
                else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
    }
}
