/*
 * Generates a PDF report from the detections with PdfReportGenerator, returning the file or any
 * thrown error as a Result.
 */
package com.lanvavo.detector.ui

import android.content.Context
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.pdf.PdfReportGenerator
import java.io.File

internal class PdfExportTask(
    private val context: Context,
    private val detections: List<DetectionEntity>,
) {
    fun run(): Result<File> = runCatching {
        PdfReportGenerator(context).generate(detections)
    }
}
