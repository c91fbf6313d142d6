/*
 * Records microphone audio as AAC in an MPEG-4 file in the app cache directory. start() builds and
 * configures a MediaRecorder and keeps it with its target file, and stop() finalizes and releases
 * it and returns that file. On any failure, both methods release the recorder and report false or
 * null.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

internal class VoiceRec(private val ctx: Context){
    private var rec: MediaRecorder? = null
    private var file: File? = null

    fun start(): Boolean {
        return try {
            val f = File(ctx.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
            // API 31 and later use the constructor that takes a Context, and older versions fall
            // back to the deprecated no-argument one.
            val mr = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(ctx) else @Suppress("DEPRECATION") MediaRecorder()
            // Held at once, so the catch below releases it if any step throws.
            rec = mr
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare().
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mr.setOutputFile(f.absolutePath)
            mr.prepare()
            mr.start()
            file = f
            true
        } catch (_: Throwable) {
            try { rec?.release() } catch (_: Throwable) {}
            rec = null
            false
        }
    }

    fun stop(): File? {
        return try {
            val r = rec
            if (r != null) {
                // This throws if no valid audio was captured, for example when it is called right
                // after start().
                r.stop()
                r.release()
            }
            rec = null
            file
        } catch (_: Throwable) {
            try { rec?.release() } catch (_: Throwable) {}
            rec = null
            null
        }
    }
}
