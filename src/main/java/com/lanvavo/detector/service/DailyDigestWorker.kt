/*
 * Posts a once-a-day notification that sums up the detections of the last 24 hours, but only while
 * the daily-digest preference is on. schedule() registers one unique periodic request. WorkManager
 * then calls doWork(), which reads the preference and asks the repository for the 24-hour window.
 * It builds either a fallback line or a line with counts and the top three names, and posts it
 * through postNotification under a fixed id, so each digest replaces the one before.
 */
package com.lanvavo.detector.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Ежедневный дайджест: раз в сутки, если он включён, уведомление со сводкой обнаружений за
 * последние 24 часа.
 */
class DailyDigestWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        private const val WORK_NAME = "lanvavo-daily-digest"
        private const val NOTIF_ID_DIGEST = 2005

        /**
         * With KEEP, a request already queued under this name is left as it is, so calling
         * schedule on every start neither duplicates the job nor restarts its period.
         */
        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequestBuilder<DailyDigestWorker>(1L, TimeUnit.DAYS).build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }

    override suspend fun doWork(): Result {
        val app = applicationContext as DetectorApp
        // The preference is checked on each run, not by cancelling the work, so a disabled digest
        // still wakes daily and returns success without posting anything.
        if (!app.prefs.dailyDigest.first()) return Result.success()
        val now = System.currentTimeMillis()
        // 24L * 3600 * 1000L is 86,400,000 ms, computed in Long arithmetic.
        val dets = app.repository.detectionsInRange(now - 24L * 3600 * 1000L, now)
        val text = if (dets.isEmpty()) "За сутки интересных бортов не замечено" else {
            // The top list is keyed by callsign, falling back to the upper-cased icao24, while the
            // aircraft count uses distinct icao24. One aircraft seen under two callsigns therefore
            // counts once but can take two top slots. Example: counts A=5, B=3, C=1, D=1 give the
            // top "A, B" followed by one of the tied names.
            val top = dets.groupingBy { it.callsign ?: it.icao24.uppercase() }.eachCount()
                .entries.sortedByDescending { it.value }.take(3).joinToString(", ") { it.key }
            "Обнаружений: ${dets.size}, бортов: ${dets.distinctBy { it.icao24 }.size}. Чаще всех: $top"
        }
        applicationContext.postNotification(NOTIF_ID_DIGEST, DetectorApp.CHANNEL_DETECTION, "📊 Сводка за сутки", text)
        return Result.success()
    }
}
