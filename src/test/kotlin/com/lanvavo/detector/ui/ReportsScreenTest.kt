/*
 * Two shadows let PDF export run under Robolectric: CountingPdfDocument counts finished pages and
 * writes the marker "%PDF pages=N" in place of real output, while TextRecordingPdfPage hands out
 * canvases that add every drawn text to a shared list. The test saves twelve detections, exports a
 * PDF and a CSV through the screen's buttons, checks the file contents and recorded texts, then
 * deletes all files through the confirm flow.
 */
package com.lanvavo.detector.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.robolectric.util.ReflectionHelpers
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lanvavo.detector.freshApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.OutputStream

/** Robolectric has no PDF engine: this stands in for PdfDocument's native side and counts the pages. */
@Implements(PdfDocument::class)
class CountingPdfDocument {
    /**
     * Incremented by nativeFinishPage, so it holds the number of finished pages of this document.
     */
    private var pages = 0
    companion object {
        /** Each page draws on a canvas of Robolectric's own, which the page releases when it is finished. */
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            ReflectionHelpers.callInstanceMethod(Canvas(), "getNativeCanvasWrapper")
    }
    @Implementation fun nativeCreateDocument(): Long = 1
    @Implementation fun nativeFinishPage(doc: Long) { pages++ }
    /**
     * Writes only the marker with the page count, so the test can compare the file text exactly.
     */
    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF pages=$pages".toByteArray())
    @Implementation fun nativeClose(doc: Long) {}
}

/** Each PDF page draws on a canvas that keeps the texts drawn. */
@Implements(PdfDocument.Page::class)
class TextRecordingPdfPage {
    /**
     * Shared by every page and never cleared here, so the test checks with containsAll and not
     * exact equality.
     */
    companion object { val texts = mutableListOf<String>() }
    /**
     * A new canvas per call; drawText only records the string, and other drawing keeps Canvas's
     * own behaviour.
     */
    @Implementation fun getCanvas(): Canvas = object : Canvas() {
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CountingPdfDocument::class, TextRecordingPdfPage::class])
class ReportsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Exports a PDF and a CSV, checks their contents, then deletes all saved files.
     */
    @Test fun exportsPdfAndCsvAndDeletesAll() {
        val app = freshApp()
        // Emptying the folder first lets single{} find exactly one file of each kind.
        val dir = File(app.filesDir, "reports").apply { deleteRecursively() }
        // Twelve detections: a first page of eleven rows and a second one.
        val recent = savedDetections(app, *LongArray(12) { at(14, it) })
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ReportsScreen(recent) }

        compose.onNodeWithText("PDF").performClick()
        waitForText("PDF: lanvavo-report-")
        compose.onNodeWithText("CSV").performClick()
        waitForText("Экспорт: lanvavo-export-")
        // single fails if there is no PDF or more than one.
        val pdf = dir.listFiles()!!.single { it.extension == "pdf" }
        assertEquals("%PDF pages=2", pdf.readText())
        // The summary on the first page counts every detection, not only that page's rows.
        assertTrue(TextRecordingPdfPage.texts.containsAll(listOf("Всего наблюдений: 12", "По странам: United States=12")))
        val csv = dir.listFiles()!!.single { it.extension == "csv" }.readLines()
        // One header line plus twelve rows.
        assertEquals(13, csv.size)
        assertTrue(csv.drop(1).all { it.contains(",RCH") })

        // "Удалить все" opens the confirmation, and "Удалить всё" inside it confirms.
        compose.onNodeWithText("Удалить все").performScrollTo().performClick()
        compose.onNodeWithText("Удалить всё").performClick()
        // Both exported files are removed.
        waitForText("Удалено: 2 файл(а/ов)")
        compose.onNodeWithText("Нет сохранённых файлов", substring = true).assertExists()
        assertEquals(0, dir.listFiles()!!.size)
    }
}
