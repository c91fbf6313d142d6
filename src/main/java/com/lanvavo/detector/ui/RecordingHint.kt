/*
 * Composable hint whose text follows the recording flag; because it reads that state, Compose
 * redraws it when recording starts or stops.
 */
package com.lanvavo.detector.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class RecordingHint(
    private val recording: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Text(
            if (recording.value)
                "Идёт запись… нажмите ⏹"
            else
                "Сообщение…",
        )
    }
}
