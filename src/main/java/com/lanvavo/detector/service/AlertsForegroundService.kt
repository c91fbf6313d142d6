package com.lanvavo.detector.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.R
import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.network.WsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Фоновые уведомления о тревогах (notifForeground): foreground-сервис держит WebSocket тревог
 * открытым и уведомляет о каждой пришедшей тревоге по тем же правилам, что и опрос.
 */
class AlertsForegroundService : Service() {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null

    companion object {
        private const val NOTIF_ID_FGS = 3002

        fun start(ctx: Context) {
            ctx.startForegroundService(Intent(ctx, AlertsForegroundService::class.java))
        }
        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, AlertsForegroundService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notif = NotificationCompat.Builder(applicationContext, DetectorApp.CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_aircraft)
            .setContentTitle("Кабачки: оповещения о тревогах")
            .setContentText("Лента тревог на связи")
            .setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIF_ID_FGS, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIF_ID_FGS, notif)
        }
        if (job?.isActive != true) {
            val app = applicationContext as DetectorApp
            // Подписка раньше старта сокета, чтобы не пропустить первую тревогу.
            job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                app.backendWs.events.filterIsInstance<WsEvent.Alert>().collect { a ->
                    AlertsPollingWorker.deliver(app, listOf(AlertDto(
                        a.id, a.region, a.title, a.body, a.severity, a.source, a.link, a.ts,
                        a.regionId, a.district, a.type, a.lat, a.lon
                    )))
                }
            }
            // Сокет общий с чатом и лентой тревог, поэтому при остановке сервиса он не закрывается.
            app.backendWs.start()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
