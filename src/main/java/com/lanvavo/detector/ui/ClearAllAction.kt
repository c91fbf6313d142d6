/*
 * Deletes each file in the shared list and counts only the deletes that returned true. It then
 * calls refreshFiles, posts the count as a message and clears the confirmation flag.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

internal class ClearAllAction(
    private val files: SnapshotStateList<File>,
    private val reportsDir: File,
    private val message: MutableState<String?>,
    private val confirmClearAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Iterates a copy, not the live state list.
        val all = files.toList()
        var n = 0
        all.forEach { f: File ->
            if (f.delete()) n += 1
        }
        refreshFiles(reportsDir, files)
        message.value = "Удалено: $n файл(а/ов)"
        confirmClearAll.value = false
    }
}
