/*
 * Posts or replaces a high-priority notification that opens the app's launch activity when tapped.
 * The id serves both as the notification id and as the PendingIntent request code, so each id has
 * its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
 */
package com.lanvavo.detector.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.lanvavo.detector.R

/**
 * Уведомление фоновых задач: иконка борта, тап открывает приложение. Один id заменяет прежнее
 * уведомление вместо того, чтобы копить их.
 */
internal fun Context.postNotification(id: Int, channel: String, title: String, text: String) {
    // If the notification service is unavailable, nothing is posted.
    val nm = getSystemService(NotificationManager::class.java) ?: return
    // With no launch intent, pending stays null and the notification has no tap action.
    // Auto-cancel still dismisses it when tapped.
    val pending = packageManager.getLaunchIntentForPackage(packageName)?.let {
        PendingIntent.getActivity(this, id, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
    nm.notify(id, NotificationCompat.Builder(this, channel)
        .setSmallIcon(R.drawable.ic_aircraft)
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true)
        .setContentIntent(pending)
        .build())
}
