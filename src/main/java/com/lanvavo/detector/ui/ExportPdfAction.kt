/*
 * Click callback for PDF export. On the calling thread it marks work as started and clears the old
 * message, then launches a ReportsPdfJob in the given scope, which later resets the working flag
 * and sets the result message.
 */
package com.lanvavo.detector.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanvavo.detector.data.DetectionEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportPdfAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val detections: List<DetectionEntity>,
    private val working: MutableState<Boolean>,
    private val reportsDir: File,
    private val files: SnapshotStateList<File>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the busy state shows at once.
        working.value = true
        message.value = null
        scope.launch {
            ReportsPdfJob(
                context = context,
                detections = detections,
                working = working,
                reportsDir = reportsDir,
                files = files,
                message = message,
            ).invoke()
        }
    }
}
