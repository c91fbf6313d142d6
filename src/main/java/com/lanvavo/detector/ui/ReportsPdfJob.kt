/*
 * Suspending body of the PDF export. It runs PdfExportTask on the IO dispatcher, then, back on the
 * caller's context, clears the working flag and reports the outcome. On success it calls
 * refreshFiles and shows the file name; on failure it shows the exception message.
 */
package com.lanvavo.detector.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanvavo.detector.data.DetectionEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportsPdfJob(
    private val context: Context,
    private val detections: List<DetectionEntity>,
    private val working: MutableState<Boolean>,
    private val reportsDir: File,
    private val files: SnapshotStateList<File>,
    private val message: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            PdfExportTask(context = context, detections = detections).run()
        }
        // Reset before the result is checked, so both success and failure end the busy state.
        working.value = false
        result.onSuccess { f: File ->
            refreshFiles(reportsDir, files)
            message.value = "PDF: ${f.name}"
        }
        result.onFailure { e: Throwable ->
            message.value = "Ошибка: ${e.message}"
        }
    }
}
