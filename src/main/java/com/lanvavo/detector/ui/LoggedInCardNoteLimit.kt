/*
 * Text-change callback that keeps the note state at no more than 300 characters.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class LoggedInCardNoteLimit(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(note: String) {
        noteState.value = note.take(300)
    }
}
