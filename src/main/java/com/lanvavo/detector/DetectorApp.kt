/*
 * Holds the app-wide objects and builds each one lazily on first access: the database, the
 * aircraft and backend repositories, the WebSocket client, text-to-speech and user preferences.
 * They share the single NetworkModule and prefs, so declaration order does not matter. onCreate
 * publishes the static instance first, then sets up the osmdroid map library, registers the
 * notification channels and starts text-to-speech. WorkManager reads its configuration from this
 * class.
 */
package com.lanvavo.detector

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import com.lanvavo.detector.data.AppDatabase
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.BackendWebSocket
import com.lanvavo.detector.network.NetworkModule
import com.lanvavo.detector.repository.AircraftRepository
import com.lanvavo.detector.repository.BackendRepository
import com.lanvavo.detector.service.TtsSpeaker
import kotlinx.coroutines.runBlocking
import org.osmdroid.config.Configuration
import androidx.work.Configuration as WorkConfiguration

class DetectorApp : Application(), WorkConfiguration.Provider {

    val database: AppDatabase by lazy { AppDatabase.get(this) }
    /**
     * Built on first use from the shared OpenSky API and the detection DAO, so the database opens
     * no earlier than the first repository access.
     */
    val repository: AircraftRepository by lazy {
        AircraftRepository(
            api = NetworkModule.openSkyApi,
            detectionDao = database.detectionDao()
        )
    }

    // Backend server access.
    val backendRepository: BackendRepository by lazy {
        BackendRepository(NetworkModule.backendApi, prefs)
    }
    // The server address settings.
    val settings get() = NetworkModule
    val backendWs: BackendWebSocket by lazy {
        // runBlocking blocks the calling thread until the stored device id is read, or created and
        // saved. The first access from the main thread therefore waits on preference I/O.
        val deviceId = runBlocking { prefs.getOrCreateDeviceId() }
        BackendWebSocket(
            client = NetworkModule.okHttp,
            baseUrl = NetworkModule.backendBaseUrl,
            deviceId = deviceId,
            initialChannels = listOf("chat:general", "alerts", "reactor")
        )
    }

    val tts: TtsSpeaker by lazy { TtsSpeaker(applicationContext).also { it.init() } }
    val prefs: UserPrefsStore by lazy { UserPrefsStore(this) }

    // WorkManager initialises itself on first use from this configuration (the manifest has no
    // startup provider for it).
    override val workManagerConfiguration: WorkConfiguration get() = WorkConfiguration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so code reached from the steps below can already use
        // DetectorApp.instance. Reading instance before this line throws
        // UninitializedPropertyAccessException.
        instance = this
        configureOsmdroid()
        createNotificationChannels()
        // Ensure TTS engine is bound.
        tts.init()
    }

    private fun configureOsmdroid() {
        // osmdroid keeps its settings in its own shared-preferences file named "osmdroid",
        // separate from UserPrefsStore.
        val prefs = applicationContext.getSharedPreferences("osmdroid", MODE_PRIVATE)
        Configuration.getInstance().load(applicationContext, prefs)
        // Tile requests then identify the app by its package name.
        Configuration.getInstance().userAgentValue = packageName
    }

    private fun createNotificationChannels() {
        // If the notification service is unavailable, no channels are created and the method
        // returns early.
        val nm = getSystemService(NotificationManager::class.java) ?: return
        // Удаляем старый канал v1
        nm.runCatching { deleteNotificationChannel("detection") }
        // v2 detection channel — с UFO-звуком
        val alertAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // These URIs point at raw resources bundled in this package, so the sounds play without
        // any file access.
        val ufoUri = Uri.parse("android.resource://$packageName/${R.raw.alert_ufo}")
        val critUri = Uri.parse("android.resource://$packageName/${R.raw.alert_critical}")
        // Канал для обычных военных бортов (v2)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_DETECTION, "Военные борты (обычные)", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Уведомления о появлении военных бортов НАТО/США/UK"
                enableVibration(true)
                // Timings alternate pause and vibrate in milliseconds: no delay, then three pulses
                // of 250, 250 and 350 ms with 120 ms gaps, for 1090 ms in total.
                vibrationPattern = longArrayOf(0, 250, 120, 250, 120, 350)
                setSound(ufoUri, alertAttrs)
                setShowBadge(true)
            }
        )
        // Канал для КРИТИЧЕСКИХ событий — отдельно, собственный звук, обходит «Не беспокоить»
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_CRITICAL, "🚨 Критические события", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Emergency squawks, разведка, бомбардировщики, концентрация активности"
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 500, 150, 500, 150, 700, 150, 500)
                setSound(critUri, alertAttrs)
                setShowBadge(true)
                setBypassDnd(true)
            }
        )
        // Канал для БПЛА-тревог — отдельный, с критическим звуком
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_DRONE, "🛡 Оповещения об угрозе БПЛА", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Гражданские оповещения из официальных источников"
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 600, 200, 600, 200, 600)
                setSound(critUri, alertAttrs)
                setBypassDnd(true)
                setShowBadge(true)
            }
        )
        // Low importance gives this channel no sound and no heads-up popup.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_SERVICE, "Фоновое отслеживание", NotificationManager.IMPORTANCE_LOW)
        )
    }

    companion object {
        /**
         * Android fixes a channel's sound and vibration once it has been created. Changing them
         * therefore needs a new id, which is why the ids carry version suffixes.
         */
        const val CHANNEL_DETECTION = "detection_v2"
        const val CHANNEL_CRITICAL  = "critical_v1"
        const val CHANNEL_DRONE     = "drone_alert_v1"
        const val CHANNEL_SERVICE   = "service"

        /**
         * Only onCreate assigns this, because the setter is private.
         */
        lateinit var instance: DetectorApp
            private set
    }
}
