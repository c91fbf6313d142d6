/*
 * Shows a modal form for reporting a drone sighting and sends it through the app's backend
 * repository. The user fills in the region and description, picks a threat type and severity, and
 * can attach the last known device location. All fields live in Compose state inside one
 * composable. Submit disables dismissal and both buttons until the request finishes. A success
 * calls onSubmitted and closes the dialog. A failure keeps it open and shows the error.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.DroneType
import com.lanvavo.detector.location.LocationProvider
import kotlinx.coroutines.launch

/** Популярные регионы РФ — быстрый выбор в диалоге репорта. */
private val POPULAR_REGIONS = listOf(
    "Москва",
    "Московская обл.",
    "Белгород",
    "Курск",
    "Брянск",
    "Воронеж",
    "Ростов-на-Дону",
    "Краснодарский край",
    "Крым",
    "Севастополь",
    "Калининград",
    "СПб",
    "Ленинградская обл.",
    "Татарстан",
    "Самарская обл.",
    "Нижегородская обл.",
    "Волгоград",
    "Тула",
    "Рязань",
)

/**
 * Each entry holds the key sent as severity, then the chip label, then a longer hint that the
 * chips below do not display.
 */
private val SEVERITIES = listOf(
    Triple("warning", "Внимание", "Замечен БПЛА / странный звук"),
    Triple("critical", "Тревога", "Атака / взрыв / пожар"),
    Triple("info", "Инфо", "Подозрительная активность"),
)

/**
 * Takes its only external input from initialRegion. It reports back through onSubmitted, which
 * gets the trimmed region, and through onDismiss, which runs on cancel and after a successful
 * send.
 */
@Composable
fun ReportDroneDialog(
    initialRegion: String = "",
    onDismiss: () -> Unit,
    onSubmitted: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only backendRepository is taken from this app instance, inside the submit coroutine.
    val app = DetectorApp.instance

    // remember has no key, so initialRegion seeds the field on first composition only. Later
    // changes to the parameter do not reset what the user typed.
    var region by remember { mutableStateOf(initialRegion) }
    var description by remember { mutableStateOf("") }
    // Starts on the first SEVERITIES key, so one severity chip is always selected.
    var severity by remember { mutableStateOf("warning") }
    // Stays "unknown" until a type chip is tapped. The same id is passed to DroneType.byId for the
    // report title.
    var droneType by remember { mutableStateOf("unknown") }
    // While true, the dialog ignores outside taps and back presses, and both buttons are disabled,
    // so a second request cannot start.
    var sending by remember { mutableStateOf(false) }
    // Null means no failure. The submit coroutine checks it after the request to decide whether to
    // close.
    var error by remember { mutableStateOf<String?>(null) }

    // Не требуем координаты, но если они уже есть в LocationProvider — используем.
    var userLat by remember { mutableStateOf<Double?>(null) }
    var userLon by remember { mutableStateOf<Double?>(null) }
    // Defaults to attaching coordinates, but it only has an effect once a location was found.
    var attachCoords by remember { mutableStateOf(true) }

    // The Unit key runs this once while the dialog stays in composition. If lastKnown returns
    // null, both coordinates stay null and the geotag chip never appears.
    LaunchedEffect(Unit) {
        val loc = LocationProvider(context).lastKnown()
        if (loc != null) {
            userLat = loc.latitude
            userLon = loc.longitude
        }
    }

    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        title = { Text("Сообщить о БПЛА") },
        text = {
            Column {
                Text(
                    "Гражданский репорт. Будет виден другим пользователям 1 час. " +
                        "Не злоупотребляйте — лимит 1 репорт в 5 минут.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.size(10.dp))

                // The asterisk is enforced only by the confirm button, which stays disabled while
                // the region is blank, for example only spaces.
                OutlinedTextField(
                    value = region,
                    onValueChange = { region = it },
                    label = { Text("Область *") },
                    placeholder = { Text("напр. Белгородская обл.") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.size(4.dp))
                // Quick picks
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                ) {
                    // Tapping a chip replaces the whole field text with that region name rather
                    // than appending to it.
                    POPULAR_REGIONS.forEach { r ->
                        AssistChip(
                            onClick = { region = r },
                            label = { Text(r) },
                        )
                        Spacer(Modifier.width(4.dp))
                    }
                }

                Spacer(Modifier.size(8.dp))
                // Also required: a blank description keeps the submit button disabled. The field
                // grows from 3 to 6 visible lines and then scrolls.
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Описание *") },
                    placeholder = { Text("3 БПЛА летят на запад, гул Шахеда. Беспорядочный маршрут.") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    maxLines = 6,
                )

                Spacer(Modifier.size(8.dp))
                Text("Тип угрозы", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                    // Selection is compared by id, so exactly one chip matching droneType is
                    // highlighted. None is highlighted if the current id is not in pickList.
                    DroneType.pickList.forEach { t ->
                        FilterChip(
                            selected = droneType == t.id,
                            onClick = { droneType = t.id },
                            label = { Text(t.title) },
                        )
                        Spacer(Modifier.width(6.dp))
                    }
                }

                Spacer(Modifier.size(8.dp))
                Text("Уровень", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Destructuring drops the third element; only the key and label are used here.
                    SEVERITIES.forEach { (key, title, _) ->
                        FilterChip(
                            selected = severity == key,
                            onClick = { severity = key },
                            label = { Text(title) },
                        )
                    }
                }

                // Both coordinates must be present before the chip is offered. The label rounds to
                // two decimals in the default locale, e.g. 55.7558 shows as 55.76, while the full
                // values are sent.
                if (userLat != null && userLon != null) {
                    Spacer(Modifier.size(8.dp))
                    Row {
                        // Turning the chip off makes the submit send null for both lat and lon.
                        FilterChip(
                            selected = attachCoords,
                            onClick = { attachCoords = !attachCoords },
                            label = {
                                Text("📍 Геометка %.2f, %.2f".format(userLat, userLon))
                            },
                        )
                    }
                }

                // Shows the message from the last failed send. It is cleared as soon as Send is
                // tapped again.
                if (error != null) {
                    Spacer(Modifier.size(8.dp))
                    Text(error!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !sending && region.isNotBlank() && description.isNotBlank(),
                onClick = {
                    sending = true
                    error = null
                    scope.launch {
                        // State is read when the coroutine runs, not when the button is tapped.
                        // Region and description are trimmed here, and the same trimmed region
                        // goes to onSubmitted. The threat type's title is the alert's title.
                        // A failure whose exception has no message falls back to a fixed text
                        // instead of leaving error null.
                        app.backendRepository.reportDrone(
                            region = region.trim(),
                            title = DroneType.byId(droneType).title,
                            body = description.trim(),
                            severity = severity,
                            type = droneType,
                            lat = if (attachCoords) userLat else null,
                            lon = if (attachCoords) userLon else null,
                        ).fold(
                            onSuccess = { onSubmitted(region.trim()) },
                            onFailure = { error = it.message ?: "Ошибка отправки" },
                        )
                        // Only a sent report closes the dialog; on failure it stays open with the
                        // error and the typed report.
                        sending = false
                        // The order matters: sending must be reset before this check, or a
                        // reopened or still-open dialog would keep its buttons locked.
                        if (error == null) onDismiss()
                    }
                },
            ) { Text(if (sending) "Отправка…" else "Отправить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !sending) { Text("Отмена") }
        },
    )
}
