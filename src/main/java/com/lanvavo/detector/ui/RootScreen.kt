/*
 * Picks one section of the app to show and feeds it data from three view models and from the
 * preference flows of DetectorApp.instance.prefs. Four remembered values decide what is on screen:
 * the tab, the map or list choice inside the enthusiast tab, the destination inside More, and an
 * open aircraft detail. An open detail covers whichever tab is active. A single content lambda is
 * drawn either beside a navigation rail on wide screens or inside a Scaffold with a bottom bar,
 * and tab clicks reset the detail and More values. Preference writes run on the lifecycle scope, a
 * LaunchedEffect turns each new alert into an alarm, and the update dialog is drawn after either
 * layout.
 */
package com.lanvavo.detector.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.compose.runtime.LaunchedEffect
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.pdf.Exporters
import com.lanvavo.detector.service.JournalService
import com.lanvavo.detector.viewmodel.AlertsViewModel
import com.lanvavo.detector.viewmodel.ChatViewModel
import com.lanvavo.detector.viewmodel.DetectorViewModel
import java.net.URLConnection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Корневая навигация: нижний бар (телефон) или rail (планшет). 5 разделов (RootTab): Тревоги,
 *  Карта, Чат, Борта, Ещё. В «Ещё» — Аккаунт, Техподдержка, Настройки и пр. */

@Composable
fun RootScreen(
    viewModel: DetectorViewModel,
    chatViewModel: ChatViewModel,
    alertsViewModel: AlertsViewModel
) {
    // These are plain remember values, not rememberSaveable, so they persist across recompositions
    // but start again from Alerts, "map", null and null whenever this composable re-enters the
    // composition.
    var tab by remember { mutableStateOf(RootTab.Alerts) }
    // подсекция раздела «Энтузиаст»: карта или список
    var enthSub by remember { mutableStateOf("map") }
    // экран внутри вкладки «Ещё»
    var moreScreen by remember { mutableStateOf<MoreDestination?>(null) }
    // открыта карточка борта сверх любой вкладки (тап по нему из любого раздела)
    var detailIcao by remember { mutableStateOf<String?>(null) }

    // потоки ViewModel — с учётом жизненного цикла
    val state by viewModel.state.collectAsStateWithLifecycle()
    // recentDetections is used only by the Events, Reports and Departures sub-screens under More.
    val recent by viewModel.recentDetections.collectAsStateWithLifecycle()
    val chat by chatViewModel.state.collectAsStateWithLifecycle()
    val alerts by alertsViewModel.state.collectAsStateWithLifecycle()
    // The preference flows below use collectAsState, not the lifecycle-aware collector. Each one
    // shows the initial value given here until the store emits its first value. For example,
    // notifMilitary reads as true and notifForeground reads as false on the very first frame.
    val app = DetectorApp.instance
    val chatAvatar by app.prefs.chatAvatar.collectAsState(null)
    val chatColor by app.prefs.chatColor.collectAsState(null)
    val ttsEnabled by app.prefs.ttsEnabled.collectAsState(false)
    val notifMilitary by app.prefs.notifMilitary.collectAsState(true)
    val notifCritical by app.prefs.notifCritical.collectAsState(true)
    val notifDrone by app.prefs.notifDrone.collectAsState(true)
    val notifFavorites by app.prefs.notifFavorites.collectAsState(true)
    val notifForeground by app.prefs.notifForeground.collectAsState(false)
    // Until the store emits, a MyCity built from fixed defaults goes to the alerts map and the
    // settings screen.
    val myCity by app.prefs.myCity.collectAsState(UserPrefsStore.MyCity("", 0.0, 0.0, 50.0))
    val alarmOnDroneCity by app.prefs.alarmOnDroneCity.collectAsState(true)
    val alarmOnCritInRadius by app.prefs.alarmOnCritInRadius.collectAsState(false)
    val triggerCallsigns by app.prefs.triggerCallsigns.collectAsState("")
    val autoChatPost by app.prefs.autoChatPost.collectAsState(false)
    val ttsRadio by app.prefs.ttsRadio.collectAsState(false)
    val journalEnabled by app.prefs.journalEnabled.collectAsState(false)
    val dailyDigest by app.prefs.dailyDigest.collectAsState(true)
    val themeMode by app.prefs.themeMode.collectAsState("system")
    val unitsMetric by app.prefs.unitsMetric.collectAsState(false)
    val speedUnit by app.prefs.speedUnit.collectAsState("kmh")
    val vibrateCrit by app.prefs.vibrateCrit.collectAsState(true)
    val autoCenterCrit by app.prefs.autoCenterCrit.collectAsState(false)
    val showCivilian by app.prefs.showCivilian.collectAsState(true)
    val mapTiles by app.prefs.mapTiles.collectAsState("mapnik")
    val listSort by app.prefs.listSort.collectAsState("time")
    val favOnly by app.prefs.favOnly.collectAsState(false)
    val pinned by app.prefs.pinned.collectAsState(emptySet())
    val reporterStatus by app.prefs.reporterStatus.collectAsState("none")
    // These two strings gate features further down. Alert posting is enabled only when
    // reporterStatus is "approved", and chat moderation only when accountRole is "admin". Any
    // other value, including the defaults "none" and "user", turns both off.
    val accountRole by app.prefs.accountRole.collectAsState("user")
    // телефоны — нижний бар, широким экранам (планшет/фолд) — боковой rail
    val isWide = LocalConfiguration.current.screenWidthDp >= 600
    // Preference writes launched on this scope are not cancelled when RootScreen leaves the
    // composition. They are tied to the lifecycle owner's scope, which is cancelled when that
    // owner is destroyed.
    val scope = LocalLifecycleOwner.current.lifecycleScope

    // новые тревоги — сигнал по настройкам пользователя
    LaunchedEffect(Unit) {
        // The Unit key starts this collector once per entry into the composition, and collect
        // keeps it suspended from then on. Each alert reads its settings with first() rather than
        // from the collected states above. That gives the values stored at alarm time, which may
        // differ from the last values this composition saw. The alarm title becomes "<region>,
        // тревога".
        alertsViewModel.newAlerts.collect { alert ->
            val cfg = AlertAlarm.fromSettings(
                app.prefs.notifCritical.first(), app.prefs.vibrateCrit.first(),
                app.prefs.ttsRadio.first(), app.prefs.ttsEnabled.first(),
                "Будь в ${alert.region} — с тобой всё хорошо?"
            )
            // The body falls back from the title to the type to a fixed text. A blank title and
            // blank type give "Воздушная тревога".
            AlertAlarm.fire(app, cfg, "${alert.region}, тревога", alert.title.ifBlank { alert.type.ifBlank { "Воздушная тревога" } })
        }
    }

    // общее содержимое для обеих раскладок (в т.ч. разделы «Ещё»)
    val content: @Composable (Modifier) -> Unit = { modifier ->
        Box(modifier.fillMaxSize()) {
            // detailIcao is copied into a local val because a delegated var cannot be smart-cast
            // to non-null inside the when.
            val dIcao = detailIcao
            when {
                dIcao != null -> {
                    // Track, flight and history belong to whichever aircraft the ViewModel last
                    // selected. They are passed only when that selection matches the open ICAO;
                    // otherwise null and an empty list are passed, so another aircraft's data is
                    // never shown. If the ICAO is absent from aircraftAll, firstOrNull passes
                    // null. The favorite check lowercases the ICAO first, so it only matches
                    // lowercase entries. The back lambda clears detailIcao and leaves tab
                    // unchanged, which returns the user to the tab they came from.
                    val sel = state.selectedIcao == dIcao
                    AircraftDetailScreen(
                        state.aircraftAll.firstOrNull { it.icao24 == dIcao },
                        dIcao,
                        if (sel) state.selectedTrack else null,
                        if (sel) state.selectedFlight else null,
                        if (sel) state.selectedHistory else emptyList(),
                        state.detailLoading,
                        state.favorites.contains(dIcao.lowercase()),
                        ToggleFavorite(viewModel, dIcao),
                        { detailIcao = null },
                        state.userLat, state.userLon,
                        state.unitsMetric, state.speedUnit
                    )
                }
                else -> when (tab) {
                // onOpenSettings and onOpenLocal set tab and moreScreen together, so one tap jumps
                // straight into a More sub-screen and skips the More menu.
                RootTab.Alerts -> {
                    AlertsScreen(
                        alerts = alerts,
                        onRefresh = AlertsLoadAction(alertsViewModel),
                        canPost = reporterStatus == "approved",
                        onOpenSettings = { tab = RootTab.More; moreScreen = MoreDestination.Settings },
                        onOpenLocal = { tab = RootTab.More; moreScreen = MoreDestination.Shelters }
                    )
                }
                // The tile toggle only maps "mapnik" to "topo". Any other stored value, "topo"
                // included, goes back to "mapnik". The lambda uses the mapTiles value captured at
                // the last recomposition.
                RootTab.Threats -> AlertsMapScreen(
                    alertsState = alerts,
                    mapTiles = mapTiles,
                    myCity = myCity,
                    onCycleTiles = {
                        scope.launch { app.prefs.setMapTiles(if (mapTiles == "mapnik") "topo" else "mapnik") }
                    }
                )
                // энтузиаст: переключатель подвкладок «Карта»/«Список» и рендер выбранной
                RootTab.Enthusiast -> Column(
                    Modifier.fillMaxSize()
                ) {
                    // enthSub is a plain string. The chips write only "map" or "list", and any
                    // value other than "map" renders the list.
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        FilterChip(enthSub == "map", { enthSub = "map" }, label = { Text("Карта") })
                        FilterChip(enthSub == "list", { enthSub = "list" }, label = { Text("Список") })
                    }
                    // Selecting an aircraft on the map or in the list calls selectAircraft before
                    // setting detailIcao. This is what lets state.selectedIcao match the opened
                    // ICAO, so the detail view receives track, flight and history data.
                    if (enthSub == "map") MapScreen(
                        state,
                        viewModel,
                        alerts,
                        state.showAlertsOverlay,
                        { viewModel.setShowAlertsOverlay(it) },
                        { viewModel.selectAircraft(it); detailIcao = it },
                        mapTiles,
                        showCivilian,
                        autoCenterCrit,
                        myCity,
                        { scope.launch { app.prefs.setMapTiles(if (mapTiles == "mapnik") "topo" else "mapnik") } }
                    ) else AircraftListScreen(
                        state,
                        onSelect = { viewModel.selectAircraft(it); detailIcao = it },
                        onToggleFavorite = FavoriteToggle(viewModel),
                        listSort = listSort,
                        favOnly = favOnly,
                        pinned = pinned,
                        onSortChange = SetListSortAction(scope, app),
                        onFavOnlyChange = SetFavOnlyAction(scope, app),
                        onPinToggle = { icao -> scope.launch { app.prefs.togglePinned(icao) } }
                    )
                }
                // onAttach guesses the MIME type from the file name alone. When URLConnection
                // cannot guess it, the result is null and "application/octet-stream" is sent
                // instead. onEdit changes the nickname rather than editing a message.
                RootTab.Chat -> ChatScreen(
                    chat,
                    onSend = { text -> chatViewModel.send(text) },
                    onDelete = { chatViewModel.deleteMessage(it) },
                    onEdit = { text -> chatViewModel.changeNickname(text) },
                    onClear = { chatViewModel.clearChat() },
                    onReact = { emoji -> chatViewModel.react(emoji) },
                    onAttach = { file, caption ->
                        chatViewModel.sendMedia(file, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", caption)
                    },
                    canModerate = accountRole == "admin",
                    onReport = { id -> chatViewModel.report(id) },
                    onOpenAccount = { tab = RootTab.More; moreScreen = MoreDestination.Account },
                    onSwitchChannel = { chatViewModel.switchChannel(it) },
                    onRetry = { chatViewModel.retry() }
                )
                // A null moreScreen shows the menu, and picking an entry stores it. Every
                // sub-screen is wrapped in MoreSubScreen with a back lambda that resets moreScreen
                // to null, returning to the menu while staying on the More tab. The branches are
                // compared one at a time, and a destination that matches none of them draws
                // nothing.
                RootTab.More -> when {
                    moreScreen == null -> MoreMenu { moreScreen = it }
                    moreScreen == MoreDestination.Account -> MoreSubScreen("Аккаунт", { moreScreen = null }) {
                        AccountScreen()
                    }
                    moreScreen == MoreDestination.Support -> MoreSubScreen(
                        "Техподдержка",
                        { moreScreen = null }
                    ) {
                        SupportScreen()
                    }
                    moreScreen == MoreDestination.Shelters -> MoreSubScreen(
                        "Карта бомбоубежищ",
                        { moreScreen = null }
                    ) {
                        // The shelters map takes the user position from the detector state rather
                        // than from myCity, and it uses the current tile setting.
                        SheltersMapScreen(state.userLat, state.userLon, mapTiles)
                    }
                    moreScreen == MoreDestination.Events -> MoreSubScreen("События", { moreScreen = null }) {
                        EventsScreen(recent)
                    }
                    moreScreen == MoreDestination.Reports -> MoreSubScreen("Отчёты и статистика", { moreScreen = null }) {
                        ReportsScreen(recent)
                    }
                    moreScreen == MoreDestination.Departures -> MoreSubScreen("Аэродромы вылета", { moreScreen = null }) {
                        DeparturesScreen(recent)
                    }
                    // Each setting is passed as its current value plus a change handler; most
                    // handlers are small objects that hold scope and app and write to prefs.
                    // NicknameSave and CycleMapTilesSettingAction receive rememberUpdatedState
                    // holders instead. When they run later, they read the latest chat state or
                    // tile value, not the value from when they were built. JournalService.export
                    // may return null, and in that case nothing is shared. The chooser is started
                    // from app rather than an Activity, which is why FLAG_ACTIVITY_NEW_TASK is
                    // added.
                    moreScreen == MoreDestination.Settings -> MoreSubScreen("Настройки", { moreScreen = null }) {
                        SettingsScreen(
                            state,
                            onClearHistory = { viewModel.clearHistory() },
                            chatAvatar = chatAvatar,
                            onChatAvatarChange = { a -> scope.launch { app.prefs.setChatAvatar(a) } },
                            chatColor = chatColor,
                            onChatColorChange = { c -> scope.launch { app.prefs.setChatColor(c) } },
                            chatState = chat,
                            onChatLogout = { chatViewModel.logout() },
                            onNicknameSave = NicknameSave(scope, chatViewModel, app, androidx.compose.runtime.rememberUpdatedState(chat)),
                            ttsEnabled = ttsEnabled,
                            onTtsChange = { e -> scope.launch { app.prefs.setTtsEnabled(e) } },
                            onToggleBroadcast = { viewModel.toggleReactor() },
                            notifMilitary = notifMilitary,
                            onNotifMilitaryChange = NotifMilitaryToggle(scope, app),
                            notifCritical = notifCritical,
                            onNotifCriticalChange = NotifCriticalToggle(scope, app),
                            notifDrone = notifDrone,
                            onNotifDroneChange = NotifDroneToggle(scope, app),
                            notifFavorites = notifFavorites,
                            onNotifFavoritesChange = NotifFavoritesToggle(scope, app),
                            notifForeground = notifForeground,
                            onNotifForegroundChange = NotifForegroundToggle(scope, app),
                            journalEnabled = journalEnabled,
                            onJournalChange = JournalToggle(scope, app),
                            onExportJournal = {
                                JournalService.export(app)?.let { f ->
                                    app.startActivity(Intent.createChooser(Exporters(app).share(f, "text/plain"), "Журнал")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }
                            },
                            onClearJournal = { JournalService.clear(app) },
                            dailyDigest = dailyDigest,
                            onDailyDigestChange = DailyDigestToggle(scope, app),
                            myCity = myCity,
                            onCityChange = MyCityUpdate(scope, app),
                            alarmOnDroneCity = alarmOnDroneCity,
                            onAlarmOnDroneCityChange = DroneCityAlarmToggle(scope, app),
                            alarmOnCritInRadius = alarmOnCritInRadius,
                            onAlarmOnCritInRadiusChange = CritRadiusAlarmToggle(scope, app),
                            triggerCallsigns = triggerCallsigns,
                            onTriggerCallsignsChange = TriggerCallsignsUpdate(scope, app),
                            autoChatPost = autoChatPost,
                            onAutoChatPostChange = AutoChatPostToggle(scope, app),
                            ttsRadio = ttsRadio,
                            onTtsRadioChange = TtsRadioToggle(scope, app),
                            themeMode = themeMode,
                            onThemeModeChange = ThemeModeChange(scope, app),
                            unitsMetric = unitsMetric,
                            onUnitsMetricChange = UnitsMetricToggle(scope, app),
                            speedUnit = speedUnit,
                            onSpeedUnitChange = SpeedUnitChange(scope, app),
                            vibrateCrit = vibrateCrit,
                            onVibrateCritChange = VibrateCritToggle(scope, app),
                            autoCenterCrit = autoCenterCrit,
                            onAutoCenterCritChange = AutoCenterCritToggle(scope, app),
                            showCivilian = showCivilian,
                            onShowCivilianChange = ShowCivilianToggle(scope, app),
                            mapTiles = mapTiles,
                            onCycleMapTiles = CycleMapTilesSettingAction(scope, androidx.compose.runtime.rememberUpdatedState(mapTiles), app),
                            onGeozoneChange = GeozoneSetter(viewModel),
                            onAutoRefreshInAppChange = AutoRefreshInAppToggle(viewModel),
                            onAutoRefreshBackgroundChange = AutoRefreshBackgroundToggle(viewModel),
                            onRegionSelect = SelectRegion(viewModel),
                            onRemoveFavorite = { hex -> scope.launch { app.prefs.removeFavorite(hex) } },
                            onResetOnboarding = OnboardingReset(scope, app)
                        )
                    }
                    // Help, WhatsNew, Privacy and Admin are static sub-screens that get no state
                    // from here. Only their titles and back handling are set in this function.
                    moreScreen == MoreDestination.Help -> MoreSubScreen("Поддержать проект", { moreScreen = null }) {
                        HelpScreen()
                    }
                    moreScreen == MoreDestination.WhatsNew -> MoreSubScreen("Что нового", { moreScreen = null }) {
                        WhatsNewScreen()
                    }
                    moreScreen == MoreDestination.Privacy -> MoreSubScreen("Политика конфиденциальности", { moreScreen = null }) {
                        PrivacyScreen(consentMode = false)
                    }
                    moreScreen == MoreDestination.Admin -> MoreSubScreen("Админ-панель", { moreScreen = null }) { AdminScreen() }
                }
                else -> Unit
            }
            }
        }
    }

    // The 600dp width threshold is read from the current configuration, so the layout switches
    // between rail and bottom bar when the width changes across it. Both layouts render the same
    // content lambda, which keeps all navigation state in one place.
    if (isWide) {
        // широкий экран — боковой rail (девайсы 600dp+)
        Row(Modifier.fillMaxSize()) {
            NavigationRail {
                // remember(item) keeps one click handler per tab entry across recompositions. Each
                // handler clears detailIcao and moreScreen as well as setting the tab. So tapping
                // a tab, even the one already selected, closes an open aircraft detail and returns
                // More to its menu.
                RootTab.entries.forEach { item ->
                    // обработчик запоминается по пункту вкладки
                    val onTabClick = remember(item) { { tab = item; detailIcao = null; moreScreen = null } }
                    NavigationRailItem(
                        selected = tab == item,
                        onClick = onTabClick,
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.title) }
                    )
                }
            }
            // Content receives a bare Modifier here because the rail sits beside it in the Row
            // rather than overlapping it.
            content(Modifier)
        }
    } else {
        // телефон — нижний бар
        Scaffold(
            bottomBar = {
                NavigationBar {
                    // Same per-tab handler as the rail. Here content gets the Scaffold's inner
                    // padding, so it is not drawn under the bottom bar.
                    RootTab.entries.forEach { item ->
                        val onTabClickPhone = remember(item) { { tab = item; detailIcao = null; moreScreen = null } }
                        NavigationBarItem(
                            selected = tab == item,
                            onClick = onTabClickPhone,
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.title) }
                        )
                    }
                }
            }
        ) { inner -> content(Modifier.padding(inner)) }
    }

    // диалог обновления — общий для rail и bottom bar (поверх вкладок)
    state.updateInfo?.let { UpdateDialog(it, viewModel::dismissUpdate) }
}
