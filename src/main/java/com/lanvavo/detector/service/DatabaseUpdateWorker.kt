/*
 * Once a day, reloads the extra hex list kept in preferences into RemoteHexDatabase and deletes
 * stored detections older than 30 days. schedule() registers a unique periodic request with KEEP,
 * so repeated calls leave the existing one in place. doWork() reloads first, then prunes, and
 * returns success when both return.
 */
package com.lanvavo.detector.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.RemoteHexDatabase
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Обновление баз: загружает дополнительный список военных hex (prefs.extraHexJson) в
 * RemoteHexDatabase, чтобы классификация его учитывала, и удаляет обнаружения старше 30 дней.
 */
class DatabaseUpdateWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    companion object {
        private const val WORK_NAME = "lanvavo-database-update"
        /**
         * 30 × 86,400,000 = 2,592,000,000 ms, which is past Int range, so the Long literals are
         * needed.
         */
        private const val KEEP_MS = 30L * 24 * 3600 * 1000L

        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequestBuilder<DatabaseUpdateWorker>(1L, TimeUnit.DAYS).build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }

    override suspend fun doWork(): Result {
        val app = applicationContext as DetectorApp
        // If the reload throws, doWork ends there and the prune below does not run on that pass.
        RemoteHexDatabase.reload(app.prefs.extraHexJson.first())
        // The cutoff is the current time minus KEEP_MS, and pruneOlderThan gets that timestamp.
        app.repository.pruneOlderThan(System.currentTimeMillis() - KEEP_MS)
        return Result.success()
    }
}
