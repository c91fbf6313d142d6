/*
 * Runs a foreground service that polls aircraft in the selected region once a minute and raises
 * alerts. Each loop iteration reads the current preferences, fetches aircraft and saves the
 * interesting ones to history, refreshing the widget. It then narrows them to the geozone, picks
 * out favorites, detects a "storm" of critical aircraft and decides whether to notify. The ongoing
 * service notification and the alert notification are posted from the same loop under two fixed
 * IDs. One coroutine job on a service-owned scope carries the loop and is cancelled in onDestroy.
 */
package com.lanvavo.detector.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.glance.appwidget.updateAll
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.MainActivity
import com.lanvavo.detector.R
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AircraftTypeProfile
import com.lanvavo.detector.data.RegionPresets
import com.lanvavo.detector.widget.LanvavoWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * MinuteTrackingService — фоновый сервис для регулярной проверки (1-минутный интервал).
 *
 * Особенности:
 *  • Работает в FOREGROUND_SERVICE режиме (DATA_SYNC)
 *  • Поддерживает список избранных бортов
 *  • Поддерживает концентрацию (шторм) — если >= 3 критических борта в зоне
 *  • Cleans up scope on destroy
 */
class MinuteTrackingService : Service() {

    /**
     * IO dispatcher for network and preference reads; SupervisorJob keeps a failed child from
     * cancelling the scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Handle to the polling loop, kept so repeated start commands do not launch a second loop.
     */
    private var job: Job? = null

    companion object {
        private const val NOTIF_ID_FGS = 3001

        /**
         * startForegroundService obliges the service to call startForeground promptly, which
         * onStartCommand does before anything else.
         */
        fun start(ctx: Context) {
            ctx.startForegroundService(Intent(ctx, MinuteTrackingService::class.java))
        }
        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, MinuteTrackingService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Every start command re-posts the foreground notification, but startLoop ignores the call
     * while a loop is already running; START_STICKY lets the system recreate the service after it
     * is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundWithType(NOTIF_ID_FGS, buildFgsNotification("Запуск авто-обновления…"))
        startLoop()
        return START_STICKY
    }

    /**
     * From API 34 the foreground service type must be passed explicitly, here DATA_SYNC; older
     * versions use the untyped overload.
     */
    private fun startForegroundWithType(id: Int, notif: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(id, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(id, notif)
        }
    }

    private fun startLoop() {
        // Guard against duplicate loops when onStartCommand runs again.
        if (job?.isActive == true) return
        job = scope.launch {
            val app = applicationContext as DetectorApp
            while (isActive) {
                try {
                    // Preferences are read with first() on every pass, so a changed region,
                    // geozone or favorites list takes effect on the next minute.
                    val regionId    = app.prefs.regionId.first()
                    val region      = RegionPresets.byId(regionId)
                    val geozone     = app.prefs.geozone.first()
                    val favorites   = app.prefs.favorites.first()

                    // 1. Фетчим данные
                    val all         = app.repository.fetchInRegion(region)
                    val interesting = all.filter { it.isInteresting }

                    // Сохраняем интересные борты в историю
                    if (interesting.isNotEmpty()) {
                        // History and widget are touched only when at least one interesting
                        // aircraft was found.
                        app.repository.saveDetections(region, interesting)
                        // Виджет показывает последнее обнаружение — перерисовываем.
                        LanvavoWidget().updateAll(applicationContext)
                    }

                    // 2. Определяем в геозоне
                    val inZone = if (geozone.enabled)
                        // With the geozone enabled, aircraft lacking either coordinate are
                        // dropped; with it disabled every interesting aircraft counts as in zone.
                        interesting.filter {
                            val la = it.latitude; val lo = it.longitude
                            la != null && lo != null && geozone.contains(la, lo)
                        }
                    else interesting

                    // 3. Определяем борты из списка избранных
                    val favoriteAircraft = all.filter {
                        // Favorites are matched by lowercase icao24 against all fetched aircraft,
                        // so they bypass both the interesting filter and the geozone.
                        favorites.contains(it.icao24.lowercase())
                    }

                    // 4. Концентрация (шторм) — 3 и больше критических бортов в зоне одновременно
                    val criticalCount = inZone.count { it.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL }
                    // For example, three in-zone aircraft whose profile threat level is CRITICAL
                    // make a storm, while two do not.
                    val isStorm = criticalCount >= 3

                    // 5. Фильтруем топовые: спецрежим (аварии) ИЛИ уровень угрозы CRITICAL
                    val topAircraft = inZone.filter { ac ->
                        ac.isEmergency || ac.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL
                    }

                    // 6. Настройки уведомлений
                    val notifCritical  = app.prefs.notifCritical.first()
                    val notifFavorites = app.prefs.notifFavorites.first()

                    // 7. Составляем список для нотификаций
                    val notifyAircraft = mutableListOf<Aircraft>()
                    // An aircraft that is both top and favorite is added twice, but only the first
                    // element of the list is ever used.
                    if (notifCritical) {
                        notifyAircraft.addAll(topAircraft)
                    }
                    if (notifFavorites) {
                        notifyAircraft.addAll(favoriteAircraft)
                    }

                    // A storm alone triggers a notification only when critical notifications are
                    // on; with both toggles off nothing is sent.
                    val shouldNotify = notifyAircraft.isNotEmpty() || (isStorm && notifCritical)
                    
                    if (shouldNotify) {
                        sendQuickNotif(
                            first = notifyAircraft.firstOrNull(),
                            isStorm = isStorm && notifCritical,
                            criticalCount = criticalCount,
                            regionTitle = region.title
                        )
                    }

                    // 8. Обновляем текст foreground-уведомления
                    updateForegroundNotification(inZone.size, all.size)

                } catch (e: Exception) {
                    // Ошибка одной итерации не останавливает цикл
                }
                // The delay sits outside the try, so a failed iteration still waits a full minute
                // before the next attempt.
                delay(60_000L)
            }
        }
    }

    private fun updateForegroundNotification(inZone: Int, total: Int) {
        // Returns silently if the notification manager is unavailable.
        val mgr = getSystemService(NotificationManager::class.java) ?: return
        // Reusing the foreground ID replaces the ongoing notification's text instead of adding a
        // new one; the first count is the in-zone interesting aircraft.
        mgr.notify(NOTIF_ID_FGS, buildFgsNotification("Активно. Интересных: $inZone, всего бортов: $total"))
    }

    private fun sendQuickNotif(
        first: Aircraft?, 
        isStorm: Boolean, 
        criticalCount: Int,
        regionTitle: String
    ) {
        val mgr = getSystemService(NotificationManager::class.java) ?: return
        val title: String
        val text: String

        // A storm message takes precedence over a single-aircraft alert; otherwise the text falls
        // back from squawk alert title to role, to operator, then to a generic label.
        if (isStorm) {
            title = "🚨 Концентрация активности!"
            text  = "В «$regionTitle» сейчас $criticalCount критических бортов."
        } else if (first != null) {
            title = "🚨 ${ first.callsign ?: first.icao24.uppercase() }"
            text  = first.squawkAlert?.title ?: first.typeProfile?.role ?: first.military?.operator ?: "критический борт"
        } else {
            // Neither a storm nor an aircraft to report, so no alert is posted.
            return
        }

        val activityIntent = Intent(applicationContext, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        val pending = PendingIntent.getActivity(applicationContext, 0, activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            
        val notif = NotificationCompat.Builder(applicationContext, DetectorApp.CHANNEL_CRITICAL)
            .setSmallIcon(R.drawable.ic_aircraft)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
            
        // The fixed ID makes each new alert replace the previous one rather than stack.
        mgr.notify(2002, notif)
    }

    private fun buildFgsNotification(text: String) : Notification {
        val activityIntent = Intent(applicationContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pending = PendingIntent.getActivity(applicationContext, 0, activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Low-priority ongoing notification on the service channel, which the user cannot swipe
        // away while the service runs.
        return NotificationCompat.Builder(applicationContext, DetectorApp.CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_aircraft)
            .setContentTitle("Кабачки: 1-мин трекинг")
            .setContentText(text)
            .setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pending)
            .build()
    }

    /**
     * Cancelling the job and then the scope stops the polling loop at its next suspension point,
     * such as the one-minute delay.
     */
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        scope.cancel()
    }
}
