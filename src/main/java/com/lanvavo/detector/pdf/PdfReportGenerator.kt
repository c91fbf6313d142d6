/*
 * Renders a list of detections into an A4 PDF report, saves it under the app's files directory and
 * builds Intents to share or view the saved file. generate() splits the list into page-sized
 * chunks with chunkByPage(), then draws each page. Every page gets a header, table and footer.
 * drawHeader and drawSummary appear only on page one; later pages use drawSmallHeader. Vertical
 * layout is tracked by a running y coordinate: each drawing helper returns the y where the next
 * block should start. The PdfDocument must have all pages finished before writeTo() and close()
 * run at the end of generate().
 */
package com.lanvavo.detector.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.lanvavo.detector.data.DetectionEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds a multi-page PDF report using the native [PdfDocument] API.
 *
 * The report contains:
 *  - Header (title + authors + generation timestamp + data source).
 *  - Summary block (counts, by country, by operator).
 *  - A wide multi-column table with one row per detection, paginated.
 *  - Footer block with the disclaimer + author credits.
 *
 * Notes on layout:
 *  - A4 at 72 DPI → 595x842 pt.
 *  - Table uses 7 columns; we shrink fonts to 9.5pt and use abbreviated headers to fit.
 *  - Each page repeats the table header row so the report is readable page-by-page.
 *  - Draw the top-of-page block (header + summary) only on the FIRST page to stay tidy.
 */
class PdfReportGenerator(private val context: Context) {

    // ── Page geometry (A4 @ 72 DPI = 595 x 842 pt) ───────────────
    private val pageWidth = 595
    private val pageHeight = 842
    /**
     * Left origin for all text and inset for table rectangles; the seven column widths in columnX
     * add up to 523, exactly pageWidth minus two margins.
     */
    private val marginH = 36
    private val marginV = 40

    /**
     * Generates a report from [detections] and writes it to the app's files dir.
     * Returns the produced [File].
     */
    fun generate(detections: List<DetectionEntity>, title: String = "Отчёт детектора кабачков"): File {
        val pdf = PdfDocument()

        val rows = chunkByPage(detections)
        // Kept at least 1 so the empty-report footer reads "1 / 1" instead of "1 / 0".
        val totalPages = rows.size.coerceAtLeast(1)

        // An empty list yields no chunks, so a single placeholder page is drawn instead of a
        // table.
        if (rows.isEmpty()) {
            drawEmpty(pdf, title, totalPages)
        } else {
            rows.forEachIndexed { index, chunk ->
                drawPage(
                    pdf = pdf,
                    rows = chunk,
                    isFirst = (index == 0),
                    title = title,
                    pageNum = index + 1,
                    totalPages = totalPages,
                    all = detections
                )
            }
        }

        // Locale.US keeps ASCII digits in the file name; the name has one-second resolution, so
        // two reports generated within the same second share a name and the later write replaces
        // the earlier file.
        val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val outDir = File(context.filesDir, "reports").apply { mkdirs() }
        val outFile = File(outDir, "lanvavo-report-$ts.pdf")
        // Every page is already finished here; writeTo must precede close(), which releases the
        // document.
        FileOutputStream(outFile).use { pdf.writeTo(it) }
        pdf.close()
        return outFile
    }

    /** Builds an intent for sharing a PDF file via FileProvider. */
    fun share(file: File): Intent {
        val authority = "${context.packageName}.fileprovider"
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, authority, file)
        return Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without holding any storage permission
            // itself.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /** Intent for opening a PDF in the built-in viewer. */
    fun open(file: File): Intent {
        val authority = "${context.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(context, authority, file)
        return Intent(Intent.ACTION_VIEW).apply {
            // Data and type are set together because calling setData or setType separately clears
            // the other.
            setDataAndType(uri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    // ── Internals ───────────────────────────────────────────────

    /**
     * Chunks detections into pages. The first page carries the header and summary block,
     * so it gets 11 rows; later pages get 18.
     *
     * Returns an empty list when there are no detections.
     */
    private fun chunkByPage(items: List<DetectionEntity>): List<List<DetectionEntity>> {
        if (items.isEmpty()) return emptyList()
        val result = mutableListOf<List<DetectionEntity>>()
        var cursor = 0
        // Worked example: 30 detections give chunks of 11, 18 and 1, so three pages; 11 detections
        // fit on one page, 12 need two.
        var rowCount = 11  // page 1 has fewer rows because of the header+summary
        while (cursor < items.size) {
            // min clamps the last chunk so subList never runs past the end.
            val end = kotlin.math.min(cursor + rowCount, items.size)
            // subList returns views backed by the caller's list, so that list must not change
            // while the pages are drawn.
            result.add(items.subList(cursor, end))
            cursor = end
            rowCount = 18  // page 2+ have more rows
        }
        return result
    }

    private fun drawEmpty(pdf: PdfDocument, title: String, totalPages: Int) {
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdf.startPage(pageInfo)
        val canvas = page.canvas
        drawHeader(canvas, title)
        val paint = Paint().apply {
            color = Color.DKGRAY; textSize = 14f
        }
        canvas.drawText(
            "За выбранный период обнаружений нет.",
            marginH.toFloat(),
            200f,
            paint
        )
        // Page number is fixed at 1 because this path always produces exactly one page.
        drawFooter(canvas, 1, totalPages)
        pdf.finishPage(page)
    }

    private fun drawPage(
        pdf: PdfDocument,
        rows: List<DetectionEntity>,
        isFirst: Boolean,
        title: String,
        pageNum: Int,
        totalPages: Int,
        all: List<DetectionEntity>
    ) {
        // PdfDocument page numbers here follow the 1-based pageNum passed by generate().
        val info = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNum).create()
        val page = pdf.startPage(info)
        val canvas = page.canvas

        // Header & summary (only on first page).
        var y = if (isFirst) {
            // Starting y on page one: drawHeader returns 106, drawSummary adds 16+14+14+14 to
            // reach 164, plus 8 gives 172; later pages start at 50.
            val afterHeader = drawHeader(canvas, title)
            // The summary counts the full detection list, not just this page's chunk.
            val afterSummary = drawSummary(canvas, afterHeader, all, all.size)
            afterSummary + 8f
        } else {
            drawSmallHeader(canvas, title, pageNum)
        }

        // Table header row — green background, white bold text.
        val rowHeight = 20
        val headerPaint = Paint().apply {
            color = Color.WHITE
            textSize = 9.5f
            isAntiAlias = true
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val headerBg = Paint().apply { color = Color.parseColor("#2E7D32") }
        val xPos = columnX()
        canvas.drawRect(
            marginH.toFloat(),
            y,
            (pageWidth - marginH).toFloat(),
            y + rowHeight,
            headerBg
        )
        // Baseline y+14 puts 9.5pt text vertically inside the 20pt green bar.
        canvas.drawText("Время", xPos[0], y + 14f, headerPaint)
        canvas.drawText("ICAO24", xPos[1], y + 14f, headerPaint)
        canvas.drawText("Позывной", xPos[2], y + 14f, headerPaint)
        canvas.drawText("Страна / Оператор", xPos[3], y + 14f, headerPaint)
        canvas.drawText("Тип", xPos[4], y + 14f, headerPaint)
        canvas.drawText("Широта, Долгота", xPos[5], y + 14f, headerPaint)
        canvas.drawText("Alt(m)", xPos[6], y + 14f, headerPaint)
        // Body rows begin 2pt below the header bar.
        y += rowHeight + 2

        // Body rows.
        val bodyPaint = Paint().apply {
            color = Color.BLACK; textSize = 9f; isAntiAlias = true
        }
        val detailPaint = Paint().apply {
            color = Color.parseColor("#555555"); textSize = 8f; isAntiAlias = true
        }
        val rowShadeFill = Paint().apply { color = Color.parseColor("#F0F0F0") }
        val sdf = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())

        // A row gets a second, smaller text line when it has an area hint, a departure airport or
        // a departure time.
        rows.forEachIndexed { idx, det ->
            val hasDetail = !det.areaHint.isNullOrBlank() ||
                    !det.depAirport.isNullOrBlank() ||
                    det.depTime != null

            // Row height check: the last page of 18 rows at 28pt starting from y=72 ends at 576,
            // well above the footer baseline at 822.
            val rowH = if (hasDetail) 28f else 18f
            // idx restarts for every chunk, so the first row on each page is always shaded.
            if (idx % 2 == 0) {
                canvas.drawRect(
                    marginH.toFloat(),
                    y,
                    (pageWidth - marginH).toFloat(),
                    y + rowH,
                    rowShadeFill
                )
            }
            // Baseline 13pt below the row top, the same for plain and detailed rows.
            val textY = y + 13f
            canvas.drawText(sdf.format(Date(det.detectedAt)), xPos[0], textY, bodyPaint)
            canvas.drawText(det.icao24.uppercase(), xPos[1], textY, bodyPaint)
            // Each character cap roughly matches its column width so text does not spill into the
            // next column.
            canvas.drawText(ellipsize(det.callsign ?: "—", 10), xPos[2], textY, bodyPaint)
            canvas.drawText(ellipsize("${det.country} / ${det.operator}", 23), xPos[3], textY, bodyPaint)
            canvas.drawText(ellipsize(det.typeHint, 16), xPos[4], textY, bodyPaint)
            val coord = if (det.latitude != null && det.longitude != null)
                "%.2f, %.2f".format(det.latitude, det.longitude) else "—"
            canvas.drawText(coord, xPos[5], textY, bodyPaint)
            // toInt truncates toward zero, so 1234.9 m prints as "1234".
            canvas.drawText(det.altitudeM?.toInt()?.toString() ?: "—", xPos[6], textY, bodyPaint)

            if (hasDetail) {
                val parts = mutableListOf<String>()
                if (!det.areaHint.isNullOrBlank()) parts.add("📍 ${det.areaHint}")
                if (!det.depAirport.isNullOrBlank()) {
                    val time = det.depTime?.let { " @ ${sdf.format(Date(it))}" } ?: ""
                    parts.add("🛫 ${det.depAirport}$time")
                }
                // The detail line starts at the first column, spans the whole table width, and
                // sits at y+25, inside the 28pt row.
                canvas.drawText(ellipsize(parts.joinToString("  "), 90), xPos[0], y + 25f, detailPaint)
            }

            // Advancing by the row's own height keeps plain and detailed rows packed without gaps.
            y += rowH
        }

        drawFooter(canvas, pageNum, totalPages)
        pdf.finishPage(page)
    }

    /** Returns the X positions for the 7 columns. */
    private fun columnX(): FloatArray {
        // Widths are in points; x positions come out as 38, 98, 148, 208, 338, 428 and 523, each
        // including a 2pt left padding.
        val widths = floatArrayOf(60f, 50f, 60f, 130f, 90f, 95f, 38f)
        var x = marginH.toFloat()
        val out = FloatArray(widths.size)
        for (i in widths.indices) {
            out[i] = x + 2f
            x += widths[i]
        }
        return out
    }

    private fun drawHeader(canvas: Canvas, title: String): Float {
        // Background bar.
        val bg = Paint().apply { color = Color.parseColor("#1B5E20") }
        // Full-bleed bar 86pt tall, ignoring the horizontal margins.
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), 86f, bg)

        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = 20f
            isAntiAlias = true
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText(title, marginH.toFloat(), 32f, titlePaint)

        val subtitlePaint = Paint().apply {
            color = Color.parseColor("#C8E6C9"); textSize = 11f; isAntiAlias = true
        }
        val generatedAt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
        canvas.drawText("Источник: OpenSky Network  •  Сформирован: $generatedAt", marginH.toFloat(), 52f, subtitlePaint)
        canvas.drawText("Авторы приложения: Ромашка и Лютик", marginH.toFloat(), 72f, subtitlePaint)

        // Leaves a 20pt gap below the 86pt bar before the summary starts.
        return 106f
    }

    private fun drawSmallHeader(canvas: Canvas, title: String, page: Int): Float {
        val paint = Paint().apply {
            color = Color.parseColor("#2E7D32"); textSize = 11f; isAntiAlias = true
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText("$title — стр. $page", marginH.toFloat(), 32f, paint)
        // Table start on continuation pages, 18pt below the 32pt title baseline.
        return 50f
    }

    private fun drawSummary(
        canvas: Canvas,
        top: Float,
        rows: List<DetectionEntity>,
        totalCount: Int
    ): Float {
        // groupBy keeps keys in first-seen order, so countries are listed in the order they first
        // appear in the detections.
        val byCountry = rows.groupBy { it.country }.mapValues { it.value.size }
        val byOperator = rows.groupBy { it.operator }.mapValues { it.value.size }

        val textPaint = Paint().apply {
            color = Color.BLACK; textSize = 11f; isAntiAlias = true
        }
        val bold = Paint(textPaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        var y = top
        canvas.drawText("Сводка", marginH.toFloat(), y, bold); y += 16f
        canvas.drawText("Всего наблюдений: $totalCount", marginH.toFloat(), y, textPaint); y += 14f
        canvas.drawText(
            "По странам: " + byCountry.entries.joinToString { "${it.key}=${it.value}" },
            marginH.toFloat(), y, textPaint
        ); y += 14f
        // For example, operators A=5, B=2, C=5, D=1, E=3 print as A=5, C=5, E=3, B=2; the sort is
        // stable, so ties keep first-seen order.
        canvas.drawText(
            "Топ операторов: " + byOperator.entries.sortedByDescending { it.value }
                .take(4).joinToString { "${it.key}=${it.value}" },
            marginH.toFloat(), y, textPaint
        ); y += 14f
        // Returned y sits one line below the operator row; drawPage adds 8pt before the table.
        return y
    }

    private fun drawFooter(canvas: Canvas, page: Int, total: Int) {
        val paint = Paint().apply {
            color = Color.GRAY; textSize = 9f; isAntiAlias = true
        }
        val disclaimer =
            "Детектор летающих кабачков • Авторы: Ромашка и Лютик • данные ADS-B носят информативный характер."
        // Baseline 20pt above the bottom edge, at y=822.
        canvas.drawText(disclaimer, marginH.toFloat(), (pageHeight - 20).toFloat(), paint)
        // Right-hand page counter starts at x=509, that is 50pt left of the right margin.
        canvas.drawText("стр. $page / $total", (pageWidth - marginH - 50).toFloat(), (pageHeight - 20).toFloat(), paint)
    }

    /**
     * Output never exceeds max characters: "ABCDEFGHIJKL" with max 10 becomes "ABCDEFGHI…"; max
     * must be at least 1 or take() throws.
     */
    private fun ellipsize(s: String, max: Int): String =
        if (s.length > max) s.take(max - 1) + "…" else s
}
