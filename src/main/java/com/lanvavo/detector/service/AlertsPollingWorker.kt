package com.lanvavo.detector.service

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AlertDto
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Раз в 15 минут забирает с сервера ещё не подтверждённые тревоги, уведомляет о них и подтверждает.
 */
class AlertsPollingWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        private const val WORK_NAME = "lanvavo-alerts-polling"
        private const val NOTIF_ID_BASE = 10_000

        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequestBuilder<AlertsPollingWorker>(15L, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, req)
        }

        /**
         * Уведомление на drone_alert_v1 для тревог выбранных регионов (пустой выбор = все), если
         * уведомления о БПЛА включены, ленты не заглушены и сейчас не тихие часы. Тревога с
         * координатами внутри «моего города» при alarmOnDroneCity уведомляет всегда. Затем тревоги
         * подтверждаются на сервере, чтобы не прийти ещё раз. Общее для опроса и
         * AlertsForegroundService.
         */
        internal suspend fun deliver(app: DetectorApp, alerts: List<AlertDto>) {
            if (alerts.isEmpty()) return
            val prefs = app.prefs
            val regions = prefs.alertRegionIds.first()
            val regular = prefs.notifDrone.first() && !prefs.alertsMuted.first() && !prefs.isQuietHoursNow()
            val city = prefs.myCity.first()
            val cityAlarm = prefs.alarmOnDroneCity.first() && city.isSet
            val speak = prefs.alertTtsRegion.first()
            for (a in alerts) {
                val inCity = cityAlarm && a.lat != null && a.lon != null && city.contains(a.lat, a.lon)
                if (!inCity && !(regular && (regions.isEmpty() || a.regionId in regions))) continue
                app.postNotification(
                    NOTIF_ID_BASE + a.id.toInt(), DetectorApp.CHANNEL_DRONE,
                    (if (inCity) "🚨 ${city.name}: " else "🛡 ") + a.title,
                    listOf(a.region, a.district, a.body).filterNot { it.isNullOrBlank() }.joinToString(" • ")
                )
                if (speak) app.tts.speak("Тревога: ${a.region}")
            }
            app.backendRepository.ackAlerts(alerts.map { it.id })
            prefs.setLastSeenAlertTs(alerts.maxOf { it.ts })
        }
    }

    override suspend fun doWork(): Result {
        val app = applicationContext as DetectorApp
        // Регионы отбираются в deliver, поэтому сервер отдаёт тревоги всех регионов.
        val alerts = app.backendRepository.loadPendingAlerts(null).getOrElse { return Result.retry() }
        deliver(app, alerts)
        return Result.success()
    }
}
