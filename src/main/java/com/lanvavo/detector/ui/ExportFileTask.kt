/*
 * Builds an Exporters for the context and runs the exporter that matches kind, wrapping the
 * produced file or any thrown error in a Result.
 */
package com.lanvavo.detector.ui

import android.content.Context
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.pdf.Exporters
import java.io.File

internal class ExportFileTask(
    private val context: Context,
    private val kind: String,
    private val detections: List<DetectionEntity>,
) {
    fun run(): Result<File> = runCatching {
        val exp = Exporters(context)
        // Kinds must match exactly; any other value throws, and runCatching returns that as a
        // failure instead of a crash.
        when (kind) {
            "geojson" -> exp.exportGeoJson(detections)
            "csv" -> exp.exportCsv(detections)
            "kml" -> exp.exportKml(detections)
            else -> error("Unknown export kind: $kind")
        }
    }
}
