/*
 * Click callback that starts a CSV export by passing the context, scope, file list, reports
 * directory and detections to export, with "csv" as the kind.
 */
package com.lanvavo.detector.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanvavo.detector.data.DetectionEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ExportCsvAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val files: SnapshotStateList<File>,
    private val reportsDir: File,
    private val detections: List<DetectionEntity>,
    private val working: MutableState<Boolean>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The two callback objects let export set the working flag and the status message through
        // plain function types instead of state objects.
        export(
            context,
            scope,
            files,
            reportsDir,
            "csv",
            detections,
            ExportWorkingCallback(working),
            ExportMessageCallback(message),
        )
    }
}
