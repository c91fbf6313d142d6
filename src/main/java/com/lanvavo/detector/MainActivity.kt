/*
 * Builds three view models through a shared factory helper, then sets Compose content that moves
 * from a splash screen to a wait for the stored privacy flag, then the consent screen, onboarding,
 * and finally the root screen. Background workers and services start only once consent is true:
 * either from the consent button or from a one-shot read of the stored flag during creation.
 * Notification and location permission requests run on every creation, whether or not consent was
 * given.
 */
package com.lanvavo.detector

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.service.AircraftTrackingWorker
import com.lanvavo.detector.service.AlertsForegroundService
import com.lanvavo.detector.service.AlertsPollingWorker
import com.lanvavo.detector.service.DailyDigestWorker
import com.lanvavo.detector.service.DatabaseUpdateWorker
import com.lanvavo.detector.service.JournalService
import com.lanvavo.detector.service.MinuteTrackingService
import com.lanvavo.detector.service.WeeklyReportWorker
import com.lanvavo.detector.ui.OnboardingScreen
import com.lanvavo.detector.ui.PrivacyScreen
import com.lanvavo.detector.ui.RootScreen
import com.lanvavo.detector.ui.SplashScreen
import com.lanvavo.detector.ui.theme.LanvavoTheme
import com.lanvavo.detector.viewmodel.AlertsViewModel
import com.lanvavo.detector.viewmodel.ChatViewModel
import com.lanvavo.detector.viewmodel.DetectorViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * The cast happens on first access and throws ClassCastException if the application object is
     * not a DetectorApp.
     */
    private val app by lazy { application as DetectorApp }

    /**
     * The factory lambda runs only when the provider holds no instance yet, so the model and the
     * objects handed to it survive configuration changes.
     */
    private val viewModel: DetectorViewModel by viewModels {
        factory {
            DetectorViewModel(app.repository, app.prefs, LocationProvider(applicationContext), app.backendRepository, 33)
        }
    }

    private val chatViewModel: ChatViewModel by viewModels {
        factory { ChatViewModel(app.backendRepository, app.backendWs, app.prefs) }
    }

    private val alertsViewModel: AlertsViewModel by viewModels {
        factory { AlertsViewModel(app.backendRepository, app.backendWs) }
    }

    /**
     * Both launchers are registered during construction because registration must happen before
     * the activity starts. Their result callbacks ignore the outcome.
     */
    private val locPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { /* разрешения */ }

    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* разрешения */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            // Until the preference emits, the theme falls back to "system".
            val themeMode by app.prefs.themeMode.collectAsState(initial = "system")
            LanvavoTheme(themeModeValue = themeMode) {
                // rememberSaveable keeps the splash dismissed across recreation, so it does not
                // replay after a rotation.
                var showSplash by rememberSaveable { mutableStateOf(true) }
                if (showSplash) {
                    SplashScreen(onDone = { showSplash = false })
                } else {
                    // A null initial value marks the preference as not read yet. An initial true
                    // for onboarding keeps the onboarding screen from flashing before the stored
                    // value arrives.
                    val accepted by app.prefs.privacyAccepted.collectAsState(initial = null)
                    val onboardingDone by app.prefs.onboardingDone.collectAsState(initial = true)
                    when {
                        // Ещё читаем — не мигаем экраном, ничего не показываем.
                        accepted == null -> Unit
                        accepted == false -> PrivacyScreen(
                            consentMode = true,
                            onAccept = {
                                lifecycleScope.launch {
                                    // The write is launched asynchronously while
                                    // startBackgroundWork runs at once. When the flow emits true,
                                    // the UI moves on to onboarding or the root screen.
                                    app.prefs.setPrivacyAccepted(true)
                                }
                                // Только после явного согласия — включаем фоновые сервисы.
                                startBackgroundWork()
                            },
                            onDecline = { finish() }
                        )
                        !onboardingDone -> OnboardingScreen(
                            onFinish = {
                                lifecycleScope.launch { app.prefs.setOnboardingDone(true) }
                            }
                        )
                        else -> RootScreen(viewModel, chatViewModel, alertsViewModel)
                    }
                }
            }
        }
        // These calls and the permission requests run on every onCreate, independent of consent.
        viewModel.refresh()
        viewModel.checkForUpdate()
        requestPermissions()
        // Фоновые сервисы стартуют ТОЛЬКО после согласия на политику конфиденциальности.
        lifecycleScope.launch {
            // first() takes only the current stored value, so a consent given later is handled by
            // the onAccept path instead.
            val accepted = app.prefs.privacyAccepted.first()
            if (accepted == true) startBackgroundWork()
        }
    }

    private fun startBackgroundWork() {
        AircraftTrackingWorker.schedule(applicationContext, 30L)
        WeeklyReportWorker.schedule(applicationContext)
        DatabaseUpdateWorker.schedule(applicationContext)
        AlertsPollingWorker.schedule(applicationContext)
        DailyDigestWorker.schedule(applicationContext)
        // The preferences are read one after another in a single coroutine, so the forced write
        // below happens before notifForeground is read.
        lifecycleScope.launch {
            val autoBg = app.prefs.autoRefreshBackground.first()
            if (autoBg) MinuteTrackingService.start(applicationContext)
            // Однократно включаем фоновые уведомления, если это ещё не было сделано.
            val gdForced = app.prefs.gdForced.first()
            // On the first run, gdForced is false, so notifForeground is set to true and gdForced
            // to true, and the foreground service then starts. On later runs, gdForced is true, so
            // a user who turned notifForeground off keeps that choice.
            if (!gdForced) {
                app.prefs.setNotifForeground(true)
                app.prefs.setGdForced(true)
            }
            val foreground = app.prefs.notifForeground.first()
            if (foreground) AlertsForegroundService.start(applicationContext)

            // Журнал воздушной обстановки — автозапуск при включённой настройке.
            val journalOn = app.prefs.journalEnabled.first()
            if (journalOn) JournalService.start(applicationContext)
        }
    }

    private fun requestPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        // Only coarse location is checked, but both fine and coarse are requested together.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locPermLauncher.launch(arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    /**
     * The lambda is crossinline so it can be called inside the anonymous object. create ignores
     * modelClass and casts without checking, which relies on each factory being used only by its
     * own viewModels delegate.
     */
    private inline fun <VM : ViewModel> factory(crossinline create: () -> VM): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
        }
}
