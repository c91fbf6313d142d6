/*
 * Shows a stop symbol in the error colour while recording and a microphone otherwise. It reads the
 * shared flag, so the label recomposes when recording starts or stops.
 */
package com.lanvavo.detector.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatRecordingLabel(
    val recording: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        Text(
            text = if (recording.value) "⏹" else "🎤",
            color =
                if (recording.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
