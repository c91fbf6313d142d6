package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.AlertRegion
import com.lanvavo.detector.data.AlertRegions
import com.lanvavo.detector.data.DroneType
import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.viewmodel.AlertsState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Вкладка «Тревоги»: лента оповещений, фильтр по регионам, переходы и репорт угрозы. */
@Composable
fun AlertsScreen(
    alerts: AlertsState,
    onRefresh: () -> Unit,
    canPost: Boolean,
    onOpenSettings: () -> Unit,
    onOpenLocal: () -> Unit,
) {
    val app = DetectorApp.instance
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val regionIds = app.prefs.alertRegionIds.collectAsState(emptySet())
    var regionMenu by remember { mutableStateOf(false) }
    var reportDialog by remember { mutableStateOf(false) }
    var volunteer by remember { mutableStateOf(false) }
    val snackbar = remember { mutableStateOf<String?>(null) }

    if (volunteer) {
        Column(Modifier.fillMaxSize()) {
            TextButton(onClick = { volunteer = false; onRefresh() }) { Text("← К тревогам") }
            VolunteerReportScreen()
        }
        return
    }
    // Пустой набор регионов — вся РФ.
    val shown = alerts.alerts.filter { regionIds.value.isEmpty() || it.regionId in regionIds.value }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("🛡 Тревоги", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Box {
                    TextButton(onClick = { regionMenu = true }) {
                        Text(if (regionIds.value.isEmpty()) "${AlertRegions.ALL.title} ▾" else "Регионов: ${regionIds.value.size} ▾")
                    }
                    DropdownMenu(expanded = regionMenu, onDismissRequest = { regionMenu = false }) {
                        with(RegionDropdownContent(regionIds, scope, app)) { invoke() }
                    }
                }
                TextButton(onClick = onRefresh) { Text("⟳") }
            }
            Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AssistChip(onClick = onOpenSettings, label = { Text("⚙ Настройки") })
                AssistChip(onClick = onOpenLocal, label = { Text("🏠 Укрытия") })
            }
            // Репорт угрозы — только одобренным репортёрам.
            if (canPost) Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { reportDialog = true }) { Text("Сообщить о БПЛА") }
                OutlinedButton(onClick = { volunteer = true }) { Text("📣 Оповещение") }
            }
            alerts.error?.let { Text(it, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }
            when {
                alerts.loading && shown.isEmpty() -> CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
                shown.isEmpty() -> Text("Тревог нет — спокойный период.", Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> {
                    val item = AlertItemContent(shown, ctx)
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
                        items(shown.size, ItemKeyOf({ AlertIdKey(it as AlertDto) }, shown), ItemContentTypeOf(NullItemContentType, shown)) { i ->
                            with(item) { invoke(i) }
                        }
                    }
                }
            }
        }
        snackbar.value?.let { msg ->
            Snackbar(Modifier.align(Alignment.BottomCenter).padding(12.dp),
                action = { TextButton(onClick = ClearSnackbar(snackbar)) { Text("OK") } }) { Text(msg) }
        }
    }
    if (reportDialog) ReportDroneDialog(
        onDismiss = { reportDialog = false },
        onSubmitted = { region -> snackbar.value = "Репорт отправлен: $region"; onRefresh() },
    )
}

/** Карточка тревоги: регион, заголовок, текст, время; тап открывает источник. */
@Composable
fun AlertCard(alert: AlertDto, onOpen: () -> Unit, onShare: () -> Unit) {
    val t = DroneType.byId(alert.type)
    val sev = when (alert.severity) { "critical" -> "🔴"; "warning" -> "🟠"; "clear" -> "🟢"; else -> "🔵" }
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("$sev ${t.emoji} ${alert.region}${if (!alert.district.isNullOrBlank()) " · ${alert.district}" else ""}",
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(alert.title, style = MaterialTheme.typography.bodyMedium)
            if (alert.body.isNotBlank()) Text(alert.body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(alert.ts))}${alert.source?.let { " · $it" } ?: ""}",
                    Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(onClick = onShare) { Text("Поделиться") }
            }
        }
    }
}

/** Отправить тревогу текстом через системный «Поделиться». */
fun shareAlert(context: Context, alert: AlertDto) {
    val text = "🛡 ${alert.region}: ${alert.title}" + (if (alert.body.isNotBlank()) "\n${alert.body}" else "") + (alert.link?.let { "\n$it" } ?: "")
    val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    runCatching { context.startActivity(Intent.createChooser(send, "Поделиться")) }
}

/** «Вся РФ» отмечена, когда не выбран ни один регион. */
@Composable
fun AllRegionsLabel(regionIds: State<Set<String>>) =
    Text((if (regionIds.value.isEmpty()) "✓ " else "") + AlertRegions.ALL.title)

fun AllRegionsClick(scope: CoroutineScope, app: DetectorApp): () -> Unit =
    { scope.launch { app.prefs.toggleAlertRegion(AlertRegions.ALL_ID) } }

@Composable
fun RegionItemLabel(checked: Boolean, region: AlertRegion) = Text((if (checked) "✓ " else "") + region.title)

fun RegionItemClick(scope: CoroutineScope, app: DetectorApp, region: AlertRegion): () -> Unit =
    { scope.launch { app.prefs.toggleAlertRegion(region.id) } }
