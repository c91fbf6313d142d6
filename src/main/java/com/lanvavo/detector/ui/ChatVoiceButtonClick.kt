/*
 * Toggles voice recording on each tap. A tap while recording stops the recorder and sends any
 * non-empty file as audio/mp4. Otherwise it starts recording if microphone permission is granted,
 * or asks for that permission.
 */
package com.lanvavo.detector.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import java.io.File

internal class ChatVoiceButtonClick(
    private val voiceRec: VoiceRec,
    private val onSendMedia: (File, String) -> Unit,
    private val ctx: Context,
    val audioPerm: ManagedActivityResultLauncher<String, Boolean>,
    val recording: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (recording.value) {
            val file: File? = voiceRec.stop()
            // The flag is cleared even when stop returns no file.
            recording.value = false
            if (file != null && file.length() > 0L)
                onSendMedia(file, "audio/mp4")
        } else {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // The flag follows start's result, so a failed start leaves recording off.
                recording.value = voiceRec.start()
            } else {
                audioPerm.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }
}
