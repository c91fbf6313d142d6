/*
 * Appends one line per detection to files/journal.txt for as long as the service runs. The
 * companion has helpers to start, stop, export and clear that file. onStartCommand launches a
 * single collector on an IO scope. The collector watches detections stored after the moment of
 * start, keeps only rows whose id is above the last one written, formats them and appends them.
 * onDestroy cancels the scope. The helpers reach the file only through journalFile, so export and
 * clear work whether or not the service is running.
 */
package com.lanvavo.detector.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Журнал воздушной обстановки: пока сервис работает (journalEnabled), каждое новое обнаружение,
 * которое сохраняет трекер, дописывается строкой в files/journal.txt.
 */
class JournalService : Service() {

    /**
     * The IO dispatcher keeps file appends off the main thread, and SupervisorJob keeps the scope
     * alive until onDestroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Holds the running collector so that a repeated start command does not launch a second one.
     */
    private var job: Job? = null

    companion object {
        fun start(ctx: Context) {
            ctx.startService(Intent(ctx, JournalService::class.java))
        }
        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, JournalService::class.java))
        }

        fun journalFile(ctx: Context) = File(ctx.filesDir, "journal.txt")

        /** Копия журнала в files/reports (её отдаёт FileProvider для «Поделиться»); null, если журнал пуст. */
        fun export(ctx: Context): File? {
            val src = journalFile(ctx)
            // A missing file also has length 0, so a missing journal and an empty one both return
            // null.
            if (src.length() == 0L) return null
            val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
            // The stamp names each copy to the second, and overwrite=true replaces a copy made
            // within the same second.
            return src.copyTo(File(File(ctx.filesDir, "reports").apply { mkdirs() }, "lanvavo-journal-$stamp.txt"), true)
        }

        fun clear(ctx: Context) {
            journalFile(ctx).delete()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startService can send several commands to the same instance, and only the first one
        // starts collecting.
        if (job?.isActive == true) return START_STICKY
        val app = applicationContext as DetectorApp
        // Only detections stored from this moment on are observed, so a restart does not write
        // older rows to the journal again.
        val since = System.currentTimeMillis()
        val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        job = scope.launch {
            // Starting at 0 lets the first emission write all its rows. Example: emissions with
            // ids [7, 8] and then [7, 8, 9] write 7 and 8 first, then only 9.
            var lastId = 0L
            // Room выдаёт список заново после каждой записи в таблицу; новые строки — с большим id.
            app.database.detectionDao().observeSince(since).collect { rows ->
                val fresh = rows.filter { it.id > lastId }
                if (fresh.isEmpty()) return@collect
                lastId = fresh.maxOf { it.id }
                // Each detection becomes one line of fields joined by " | ". A null callsign falls
                // back to the upper-cased icao24. Null type, area or altitude fields are dropped,
                // and the altitude is cut to whole metres, so 812.7 becomes "812 м".
                journalFile(applicationContext).appendText(fresh.joinToString("") { d ->
                    listOfNotNull(
                        fmt.format(Date(d.detectedAt)), d.callsign ?: d.icao24.uppercase(), d.typeHint,
                        "${d.country} • ${d.operator}", d.areaHint, d.altitudeM?.let { "${it.toInt()} м" }
                    ).joinToString(" | ") + "\n"
                })
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance takes a new start time, so detections stored while it was down are not
        // journaled.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
