package com.lanvavo.detector.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.R

/** Сигнал о новой тревоге: уведомление на канале БПЛА-тревог, вибрация и голос — как велят настройки. */
object AlertAlarm {
    data class Config(val notify: Boolean, val vibrate: Boolean, val speak: Boolean, val speech: String)

    /** Голос звучит, если включена озвучка или суфлёр-радио. */
    fun fromSettings(notifCritical: Boolean, vibrateCrit: Boolean, ttsRadio: Boolean, ttsEnabled: Boolean, text: String) =
        Config(notifCritical, vibrateCrit, ttsRadio || ttsEnabled, text)

    fun fire(app: DetectorApp, cfg: Config, title: String, body: String) {
        if (cfg.notify) runCatching {
            val open = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?.let { PendingIntent.getActivity(app, 0, it, PendingIntent.FLAG_IMMUTABLE) }
            val notif = NotificationCompat.Builder(app, DetectorApp.CHANNEL_DRONE)
                .setSmallIcon(R.drawable.ic_aircraft).setContentTitle(title).setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setContentIntent(open).build()
            // Each alert gets its own id, so several alerts stack instead of replacing each other.
            app.getSystemService(NotificationManager::class.java)?.notify(System.currentTimeMillis().toInt(), notif)
        }
        if (cfg.vibrate) runCatching {
            app.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 600, 200, 600, 200, 600), -1))
        }
        if (cfg.speak) app.tts.speak(cfg.speech)
    }
}
