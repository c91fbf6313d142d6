/*
 * Builds a Compose screen that exports the given detections into report files in the app's private
 * "reports" directory, then lists those files and lets the user open, share or delete them. The
 * shown list is a snapshot state list that refreshFiles rebuilds from the directory. It is filled
 * when the screen enters composition, after each successful export and after each successful
 * single-file delete. All export buttons share one `working` flag that disables them while a job
 * runs, and a `message` state holds the latest status line. export runs the file task on the IO
 * dispatcher and updates state back in the scope's context, while open and share build intents
 * from the file's extension.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.lanvavo.detector.data.DetectionEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reports & monitoring screen.
 */
@Composable
fun ReportsScreen(detections: List<DetectionEntity>) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps this File for the composition's lifetime, so mkdirs runs only on first
    // composition; its result is ignored, and an existing directory is fine.
    val reportsDir = remember { File(ctx.filesDir, "reports").apply { mkdirs() } }
    // Only refreshFiles mutates this list; being snapshot state, each clear or add recomposes the
    // file section below.
    val files = remember { mutableStateListOf<File>() }
    // Every export button uses enabled = !working.value, so while one export runs no other can be
    // started from this screen.
    val working = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once per entry into composition, not when detections change, so the
    // list mirrors the directory rather than the detections.
    LaunchedEffect(Unit) { refreshFiles(reportsDir, files) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        Surface(Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
            Column(Modifier.padding(16.dp)) {
                Text("Мониторинг и отчёты", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Spacer(Modifier.size(4.dp))
                Text(
                    "Сохранено наблюдений: ${detections.size}  •  Авто-отчёт каждое Вс 22:00",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.size(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = ExportPdfAction(scope, ctx, detections, working, reportsDir, files, message),
                        enabled = !working.value
                    ) { ReportsPdfButtonContent(working) }
                    Spacer(Modifier.size(6.dp))
                    OutlinedButton(
                        onClick = ExportCsvAction(ctx, scope, files, reportsDir, detections, working, message),
                        enabled = !working.value
                    ) { Text("CSV") }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // kind is passed verbatim through export to ExportFileTask; label is display
                    // text only.
                    listOf("geojson" to "GeoJSON", "kml" to "KML").forEach { (kind, label) ->
                        OutlinedButton(
                            onClick = {
                                export(ctx, scope, files, reportsDir, kind, detections,
                                    ExportWorkingCallback(working), ExportMessageCallback(message))
                            },
                            enabled = !working.value
                        ) { Text(label) }
                        // The spacer follows every button, including the last, leaving a trailing
                        // gap.
                        Spacer(Modifier.size(6.dp))
                    }
                }
                // Both reads of message.value see the same snapshot during this composition, so
                // the !! below cannot fail after this check.
                if (message.value != null) {
                    Spacer(Modifier.size(8.dp))
                    Text(message.value!!, style = MaterialTheme.typography.labelSmall)
                }
            }
        }

        HorizontalDivider()

        StatsScreen(detections)

        HorizontalDivider()

        val confirmClearAll = remember { mutableStateOf(false) }

        Column(Modifier.padding(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Файлы отчётов",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The clear-all button appears only when files exist; otherwise the placeholder
                // text below is shown.
                if (files.isNotEmpty()) {
                    OutlinedButton(onClick = { confirmClearAll.value = true }) {
                        Icon(Icons.Filled.DeleteSweep, contentDescription = null)
                        Spacer(Modifier.size(4.dp))
                        Text("Удалить все", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Spacer(Modifier.size(8.dp))
            if (files.isEmpty()) {
                Text(
                    "Нет сохранённых файлов. Нажмите «PDF» или «CSV» выше.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // runCatching swallows launch failures, such as ActivityNotFoundException when no
                // app handles the type, or FileProvider rejecting the path, so a bad file cannot
                // crash the screen.
                files.forEach { f ->
                    ReportRow(
                        file = f,
                        onOpen = {
                            runCatching {
                                ctx.startActivity(openIntentFor(ctx, f))
                            }
                        },
                        onShare = {
                            runCatching {
                                ctx.startActivity(Intent.createChooser(shareIntentFor(ctx, f), "Поделиться"))
                            }
                        },
                        onDelete = {
                            if (f.delete()) {
                                refreshFiles(reportsDir, files)
                                message.value = "Удалён: ${f.name}"
                            } else {
                                message.value = "Не удалось удалить ${f.name}"
                            }
                        }
                    )
                    Spacer(Modifier.size(6.dp))
                }
            }
        }

        if (confirmClearAll.value) {
            AlertDialog(
                onDismissRequest = ConfirmClearAllDismiss(confirmClearAll),
                title = { Text("Удалить все отчёты?") },
                text = { Text("Будет удалено ${files.size} файла(ов) с устройства. Это необратимо.") },
                confirmButton = {
                    TextButton(onClick = ClearAllAction(files, reportsDir, message, confirmClearAll)) { Text("Удалить всё") }
                },
                dismissButton = {
                    TextButton(onClick = ConfirmClearAllDismiss(confirmClearAll)) { Text("Отмена") }
                }
            )
        }
    }
}

@Composable
private fun ReportRow(
    file: File,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit
) {
    // One formatter per row, kept across recompositions and using the device's default locale.
    val dateFmt = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    // Each row owns its confirm flag, so one row's dialog never opens another's.
    val confirm = remember { mutableStateOf(false) }
    Card(
        Modifier.fillMaxWidth().clickable { onOpen() },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(end = 8.dp)) {
                Text(file.name, style = MaterialTheme.typography.titleSmall)
                // Size is integer division, so a 1536-byte file shows 1 КБ and anything under 1024
                // bytes shows 0 КБ.
                Text(
                    "${dateFmt.format(Date(file.lastModified()))}   •   ${file.length() / 1024} КБ   •   ${file.extension.uppercase()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            IconButton(onClick = onShare) {
                Icon(Icons.Filled.Share, contentDescription = "Поделиться")
            }
            // Delete only raises the confirmation; onDelete runs solely from the dialog's confirm
            // button.
            IconButton(onClick = ReportRowOpenConfirm(confirm)) {
                Icon(Icons.Filled.Delete, contentDescription = "Удалить")
            }
        }
    }
    if (confirm.value) {
        AlertDialog(
            onDismissRequest = ReportRowCancelConfirm(confirm),
            title = { Text("Удалить файл?") },
            text = { Text(file.name) },
            confirmButton = {
                TextButton(onClick = ReportRowDeleteConfirmed(onDelete, confirm)) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = ReportRowCancelConfirm(confirm)) { Text("Отмена") }
            }
        )
    }
}

private fun openIntentFor(ctx: Context, file: File): Intent {
    // The MIME type comes from the lowercased extension, so "report.PDF" maps like "report.pdf";
    // unknown extensions fall back to a wildcard type.
    val mime = when (file.extension.lowercase()) {
        "pdf" -> "application/pdf"
        "csv" -> "text/csv"
        "kml" -> "application/vnd.google-earth.kml+xml"
        "geojson" -> "application/geo+json"
        else -> "*/*"
    }
    // PDFs are opened through PdfReportGenerator, so the mime computed above is used only on the
    // other branch.
    return if (file.extension.lowercase() == "pdf") {
        com.lanvavo.detector.pdf.PdfReportGenerator(ctx).open(file)
    } else {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app; getUriForFile throws for files outside its configured paths, which
        // the caller's runCatching absorbs.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        // The read-grant flag lets the viewing app read the content URI without storage
        // permission.
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

private fun shareIntentFor(ctx: Context, file: File): Intent {
    // This table duplicates the one in openIntentFor; a type added to one must be added to the
    // other to stay consistent.
    val mime = when (file.extension.lowercase()) {
        "pdf" -> "application/pdf"
        "csv" -> "text/csv"
        "kml" -> "application/vnd.google-earth.kml+xml"
        "geojson" -> "application/geo+json"
        else -> "*/*"
    }
    // The returned intent is wrapped in a chooser by the caller.
    return com.lanvavo.detector.pdf.Exporters(ctx).share(file, mime)
}

/**
 * Starts one export of the given kind: callbacks report progress and status, and on success the
 * shared file list is rebuilt from reportsDir.
 */
internal fun export(
    ctx: Context,
    scope: kotlinx.coroutines.CoroutineScope,
    files: androidx.compose.runtime.snapshots.SnapshotStateList<File>,
    reportsDir: File,
    kind: String,
    detections: List<DetectionEntity>,
    onWorking: (Boolean) -> Unit,
    onMsg: (String?) -> Unit
) {
    // Both callbacks run before launching, so the buttons disable and the old message clears in
    // the same frame as the click.
    onWorking(true)
    onMsg(null)
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            // Any exception from the exporters becomes a failure result and is shown as "Ошибка:
            // …" instead of crashing the screen.
            ExportFileTask(ctx, kind, detections).run()
        }
        // working is reset before the result is inspected, so it clears on success and on failure
        // alike.
        onWorking(false)
        // result is a Kotlin Result; only a success rebuilds the list and names the new file.
        result.onSuccess { f ->
            refreshFiles(reportsDir, files)
            onMsg("Экспорт: ${f.name}")
        }.onFailure { onMsg("Ошибка: ${it.message}") }
    }
}

/**
 * Rebuilds list from dir: only pdf, csv, geojson and kml files, compared case-insensitively,
 * newest first by modification time.
 */
internal fun refreshFiles(dir: File, list: androidx.compose.runtime.snapshots.SnapshotStateList<File>) {
    // Clearing first means that when listFiles returns null, as for a missing directory or an I/O
    // error, the list ends up empty rather than stale.
    list.clear()
    dir.listFiles()
        ?.filter { it.extension.lowercase() in setOf("pdf", "csv", "geojson", "kml") }
        ?.sortedByDescending { it.lastModified() }
        ?.forEach { list.add(it) }
}
