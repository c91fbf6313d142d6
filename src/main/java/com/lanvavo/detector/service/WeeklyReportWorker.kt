/*
 * Schedules one named periodic job and, on each run, builds a PDF from the past week's detections
 * and posts a notification for it. The companion's schedule registers the job, and WorkManager
 * later calls doWork. doWork reads detections from the app repository, hands them to
 * PdfReportGenerator and passes the resulting file to notifyReportReady. That method wraps the
 * file in a FileProvider content URI and posts a notification where a tap opens MainActivity and
 * the action button opens the PDF.
 */
package com.lanvavo.detector.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.R
import com.lanvavo.detector.pdf.PdfReportGenerator
import java.io.File

/**
 * Weekly PDF-report worker.
 *
 * Runs every 7 days, starting at the next Sunday 22:00 (local time).
 * Collects the last 7 days of detections, generates a PDF, posts a notification
 * with an "Открыть PDF" action that fires ACTION_VIEW on the FileProvider URI.
 *
 * Scheduling approach: we enqueue a unique periodic work with a 7-day interval and
 * an initialDelay computed to reach the next Sunday 22:00.
 */
class WeeklyReportWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    companion object {
        private const val NOTIF_ID_REPORT = 2001
        private const val WORK_NAME = "lanvavo-weekly-report"

        fun schedule(ctx: Context) {
            val now = java.util.Calendar.getInstance()
            val next = java.util.Calendar.getInstance().apply {
                set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY)
                set(java.util.Calendar.HOUR_OF_DAY, 22)
                set(java.util.Calendar.MINUTE, 0)
                set(java.util.Calendar.SECOND, 0)
                set(java.util.Calendar.MILLISECOND, 0)
                if (timeInMillis <= now.timeInMillis) add(java.util.Calendar.WEEK_OF_YEAR, 1)
            }
            // Always positive and at most one week. For example, Sunday at 21:30 gives 1,800,000
            // ms.
            val delayMs = next.timeInMillis - now.timeInMillis
            val req = androidx.work.PeriodicWorkRequestBuilder<WeeklyReportWorker>(
                7L, java.util.concurrent.TimeUnit.DAYS
            )
                .setInitialDelay(delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
                .build()
            // UPDATE keeps the single job under WORK_NAME and updates its spec, so repeated calls
            // to schedule do not add duplicate jobs.
            androidx.work.WorkManager.getInstance(ctx)
                .enqueueUniquePeriodicWork(
                    WORK_NAME,
                    androidx.work.ExistingPeriodicWorkPolicy.UPDATE,
                    req
                )
        }
    }

    override suspend fun doWork(): Result {
        // The cast sits outside the try. If it throws, the work fails instead of retrying.
        val app = applicationContext as DetectorApp
        return try {
            val now = System.currentTimeMillis()
            // 7 × 24 × 3600 × 1000 = 604,800,000 ms, a rolling window ending now and not tied to
            // Sunday boundaries.
            val from = now - 7L * 24 * 3600 * 1000L
            val dets = app.repository.detectionsInRange(from, now)
            // A week with no detections ends as success with no PDF and no notification, so
            // nothing is retried.
            if (dets.isEmpty()) {
                return Result.success()
            }
            val pdf = PdfReportGenerator(applicationContext).generate(
                dets, "Еженедельный отчёт детектора"
            )
            notifyReportReady(pdf)
            Result.success()
        } catch (e: Exception) {
            // Any exception from the repository, PDF generation or notification posting asks
            // WorkManager to rerun this attempt later with backoff.
            Result.retry()
        }
    }

    private fun notifyReportReady(pdf: File) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Without it the method
        // returns quietly, and doWork still reports success.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    applicationContext, android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED) return
        }
        val nm = applicationContext.getSystemService(android.app.NotificationManager::class.java) ?: return

        // FileProvider URI — ACTION_VIEW requires this instead of file://
        val uri = FileProvider.getUriForFile(
            applicationContext,
            "${applicationContext.packageName}.fileprovider",
            pdf
        )
        // NEW_TASK is needed because the activity starts from outside an activity. The read grant
        // lets the external viewer open the content URI.
        val openIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/pdf")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val openPi = PendingIntent.getActivity(
            applicationContext, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val tapPi = PendingIntent.getActivity(
            applicationContext, 1,
            Intent(applicationContext, com.lanvavo.detector.MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notif = NotificationCompat.Builder(applicationContext, DetectorApp.CHANNEL_DETECTION)
            .setSmallIcon(R.drawable.ic_aircraft)
            .setContentTitle("📄 Еженедельный отчёт готов")
            .setContentText(pdf.name)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "PDF-сводка военной активности за последние 7 суток. " +
                    "Нажмите «Открыть» для просмотра."
                )
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(tapPi)
            .addAction(R.drawable.ic_aircraft, "Открыть PDF", openPi)
            .build()

        // The fixed ID makes each new report replace the previous report notification instead of
        // stacking.
        nm.notify(NOTIF_ID_REPORT, notif)
    }
}
