package com.lanvavo.detector.ui

import android.graphics.Canvas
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
    private var pages = 0
    companion object {
        /** Each page draws on a canvas of Robolectric's own, which the page releases when it is finished. */
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            ReflectionHelpers.callInstanceMethod(Canvas(), "getNativeCanvasWrapper")
    }
    @Implementation fun nativeCreateDocument(): Long = 1
    @Implementation fun nativeFinishPage(doc: Long) { pages++ }
    @Implementation fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF pages=$pages".toByteArray())
    @Implementation fun nativeClose(doc: Long) {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CountingPdfDocument::class])
class ReportsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun exportsPdfAndCsvAndDeletesAll() {
        val app = freshApp()
        val dir = File(app.filesDir, "reports").apply { deleteRecursively() }
        val recent = savedDetections(app, at(14, 9), at(15, 7))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ReportsScreen(recent) }

        compose.onNodeWithText("PDF").performClick()
        waitForText("PDF: lanvavo-report-")
        compose.onNodeWithText("CSV").performClick()
        waitForText("Экспорт: lanvavo-export-")
        val pdf = dir.listFiles()!!.single { it.extension == "pdf" }
        assertEquals("%PDF pages=1", pdf.readText())
        val csv = dir.listFiles()!!.single { it.extension == "csv" }.readLines()
        assertEquals(3, csv.size)
        assertTrue(csv.drop(1).all { it.contains(",RCH") })

        compose.onNodeWithText("Удалить все").performScrollTo().performClick()
        compose.onNodeWithText("Удалить всё").performClick()
        waitForText("Удалено: 2 файл(а/ов)")
        compose.onNodeWithText("Нет сохранённых файлов", substring = true).assertExists()
        assertEquals(0, dir.listFiles()!!.size)
    }
}
