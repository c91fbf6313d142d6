package com.lanvavo.detector.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.viewmodel.ChatState
import com.lanvavo.detector.viewmodel.ChatViewModel
import com.lanvavo.detector.viewmodel.DetectorViewModel
import com.lanvavo.detector.viewmodel.UiState
import kotlinx.coroutines.launch

internal class RootScreenSettingsContent(
    private val viewModel: DetectorViewModel,
    private val uiState: State<UiState>,
    private val profileAvatar: State<String>,
    private val profileColor: State<String>,
    private val chatState: State<ChatState>,
    private val ttsEnabled: State<Boolean>,
    private val notifMilitary: State<Boolean>,
    private val notifCritical: State<Boolean>,
    private val notifDrone: State<Boolean>,
    private val notifFavorites: State<Boolean>,
    private val notifForeground: State<Boolean>,
    private val myCity: State<UserPrefsStore.MyCity>,
    private val alarmOnDroneCity: State<Boolean>,
    private val alarmOnCritInRadius: State<Boolean>,
    private val triggerCallsigns: State<String>,
    private val autoChatPost: State<Boolean>,
    private val ttsRadio: State<Boolean>,
    private val journalEnabled: State<Boolean>,
    private val dailyDigest: State<Boolean>,
    private val themeMode: State<String>,
    private val unitsMetric: State<Boolean>,
    private val speedUnit: State<String>,
    private val vibrateCrit: State<Boolean>,
    private val autoCenterCrit: State<Boolean>,
    private val showCivilian: State<Boolean>,
    private val scope: LifecycleCoroutineScope,
    private val chatViewModel: ChatViewModel,
    private val app: DetectorApp,
) :
    @Composable (() -> Unit) {
    /**
     * Each State is read through .value here, not at construction. Reading it earlier would freeze
     * the settings screen at the values captured then.
     */
    @Composable
    override fun invoke() {
        // Every toggle writes through app.prefs in a coroutine on the lifecycle scope, so the
        // switch only reflects the change once the stored preference flows back through its State.
        // When the lifecycle is destroyed, that scope is cancelled, and a write still in flight
        // may not complete. uiState is read twice in one composition pass, so broadcasting matches
        // the rest of uiState.
        SettingsScreen(
            uiState = uiState.value,
            onRefresh = onAction1(viewModel),
            onSyncLanvavo = onAction2(viewModel),
            onMapSourceChange = onAction3(viewModel),
            onOutdoorModeChange = onAction4(viewModel),
            onGpsIntervalChange = onAction5(viewModel),
            profileAvatar = profileAvatar.value,
            profileColor = profileColor.value,
            chatNickname = chatState.value.nickname,
            ttsEnabled = ttsEnabled.value,
            broadcasting = uiState.value.reactorBroadcasting,
            onRegenerateNickname = onAction6(scope, chatViewModel, app, chatState),
            onTtsChange = { on -> scope.launch { app.prefs.setTtsEnabled(on) } },
            onToggleBroadcast = { viewModel.toggleReactor() },
            notifMilitaryOnly = notifMilitary.value,
            notifCrit = notifCritical.value,
            notifDrone = notifDrone.value,
            notifFavorites = notifFavorites.value,
            keepAliveInBackground = notifForeground.value,
            onNotifMilitaryOnlyChange = { on -> scope.launch { app.prefs.setNotifMilitary(on) } },
            onNotifCritChange = { on -> scope.launch { app.prefs.setNotifCritical(on) } },
            onNotifDroneChange = { on -> scope.launch { app.prefs.setNotifDrone(on) } },
            onNotifFavoritesChange = { on -> scope.launch { app.prefs.setNotifFavorites(on) } },
            onKeepAliveChange = { on -> scope.launch { app.prefs.setKeepAliveInBackground(on) } },
            myCity = myCity.value,
            onSetMyCity = onAction14(scope, app),
            alarmOnDroneCity = alarmOnDroneCity.value,
            alarmOnCritInRadius = alarmOnCritInRadius.value,
            triggerCallsigns = triggerCallsigns.value,
            autoChatPost = autoChatPost.value,
            ttsCommsRadio = ttsRadio.value,
            journalEnabled = journalEnabled.value,
            dailyDigest = dailyDigest.value,
            onTriggerCallsignsChange = onAction15(scope, app),
            onAutoChatPostChange = onAction16(scope, app),
            onTtsRadioChange = onAction17(scope, app),
            onJournalEnabledChange = onAction18(scope, app),
            onDailyDigestChange = onAction19(scope, app),
            onExportJournal = onAction20(scope, app),
            onClearJournal = onAction21(scope, app),
            themeMode = themeMode.value,
            unitsMetric = unitsMetric.value,
            speedUnit = speedUnit.value,
            vibrateCrit = vibrateCrit.value,
            autoCenterCrit = autoCenterCrit.value,
            showCivilian = showCivilian.value,
            onThemeModeChange = onAction22(scope, app),
            onUnitsMetricChange = onAction23(scope, app),
            onSpeedUnitChange = onAction24(scope, app),
            onVibrateCritChange = onAction25(scope, app),
            onAutoCenterCritChange = onAction26(scope, app),
            onShowCivilianChange = onAction27(scope, app),
            onQuietHoursChange = onAction28(scope, app),
        )
    }
}
