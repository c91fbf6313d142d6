package com.lanvavo.detector.service

import androidx.glance.appwidget.updateAll
import com.lanvavo.detector.widget.LanvavoWidget
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AircraftTypeProfile
import com.lanvavo.detector.data.RegionPresets
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Фоновое отслеживание: раз в интервал забирает борты выбранного региона, сохраняет интересные в
 * историю и уведомляет по настройкам (военные, избранные, позывные-триггеры, критичные у «моего
 * города»), кроме тихих часов. При «Авто-публикации в чат» критичный борт уходит в чат.
 */
class AircraftTrackingWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        private const val WORK_NAME = "lanvavo-aircraft-tracking"
        private const val NOTIF_ID_DETECTION = 2003
        private const val NOTIF_ID_ALARM = 2004

        /** WorkManager не запускает периодическую работу чаще раза в 15 минут. */
        fun schedule(ctx: Context, intervalMinutes: Long) {
            val req = PeriodicWorkRequestBuilder<AircraftTrackingWorker>(intervalMinutes.coerceAtLeast(15L), TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, req)
        }
    }

    override suspend fun doWork(): Result {
        val app = applicationContext as DetectorApp
        val prefs = app.prefs
        return try {
            val region = RegionPresets.byId(prefs.regionId.first())
            val all = app.repository.fetchInRegion(region)
            val interesting = all.filter { it.isInteresting }
            if (interesting.isNotEmpty()) {
                app.repository.saveDetections(region, interesting)
                // Виджет показывает последнее обнаружение — перерисовываем.
                LanvavoWidget().updateAll(applicationContext)
            }

            val critical = interesting.filter { it.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL }
            if (critical.isNotEmpty() && prefs.autoChatPost.first()) {
                val ac = critical.first()
                app.backendRepository.sendChat("🚨 ${label(ac)} — ${ac.typeProfile?.typeName} над «${region.title}»")
            }
            if (prefs.isQuietHoursNow()) return Result.success()

            val triggers = prefs.triggerCallsigns.first().split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
            val city = prefs.myCity.first()
            val critInCity = prefs.alarmOnCritInRadius.first() && city.isSet
            val alarms = all.filter { ac ->
                val cs = ac.callsign?.uppercase()
                (cs != null && triggers.any { cs.startsWith(it) }) ||
                    (critInCity && ac in critical && ac.latitude != null && ac.longitude != null &&
                        city.contains(ac.latitude, ac.longitude))
            }
            val favorites = prefs.favorites.first()
            val notifMilitary = prefs.notifMilitary.first()
            val notifFavorites = prefs.notifFavorites.first()
            val notable = all.filter { ac ->
                ac !in alarms && ((notifMilitary && ac.isMilitary) || (notifFavorites && ac.icao24 in favorites))
            }
            notify(NOTIF_ID_ALARM, DetectorApp.CHANNEL_CRITICAL, "🚨 ", alarms, region.title)
            notify(NOTIF_ID_DETECTION, DetectorApp.CHANNEL_DETECTION, "✈ ", notable, region.title)
            Result.success()
        } catch (e: Exception) {
            // Сеть недоступна или ответ не разобран — WorkManager повторит позже.
            Result.retry()
        }
    }

    private fun label(ac: Aircraft) = ac.callsign ?: ac.icao24.uppercase()

    private fun notify(id: Int, channel: String, mark: String, list: List<Aircraft>, regionTitle: String) {
        val first = list.firstOrNull() ?: return
        val more = if (list.size > 1) " и ещё ${list.size - 1}" else ""
        val type = first.typeProfile?.typeName ?: first.military?.likelyType ?: first.squawkAlert?.title
        applicationContext.postNotification(
            id, channel, mark + label(first) + more,
            listOfNotNull(type, first.military?.operator, "«$regionTitle»").joinToString(" • ")
        )
    }
}
