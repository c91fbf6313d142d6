/*
 * Settings screen as one scrolling column of sections. Nearly every setting arrives as a parameter
 * and is reported back through its callback, so the caller owns those values and the screen
 * redraws when it passes new ones. Quiet hours differ: the screen reads them from the
 * `DetectorApp.instance` preference flows and saves them itself in coroutines. The city name,
 * trigger callsigns and chat nickname are held in local state while being edited. Each of those is
 * keyed on its incoming value, so it resets when that value changes.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.Region
import com.lanvavo.detector.data.RegionPresets
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.viewmodel.ChatState
import com.lanvavo.detector.viewmodel.UiState
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Order of the avatar chips; the first entry is also the avatar sent on profile save when none is
 * chosen.
 */
private val CHAT_AVATARS = listOf("😎", "🛩️", "🚀", "🛡", "👀", "🐺")
/**
 * Chips are matched to `chatColor` by exact string equality, so a stored colour in other letter
 * case selects none. The first entry is the fallback colour on profile save.
 */
private val CHAT_COLORS = listOf("#00F0FF", "#FF5252", "#FFC107", "#4CAF50", "#B388FF")

/** Настройки: уведомления, тревоги, тихие часы, голос, вид, регион, чат-профиль, данные и фон. */
@Composable
fun SettingsScreen(
    state: UiState,
    onClearHistory: () -> Unit,
    chatAvatar: String?,
    onChatAvatarChange: (String) -> Unit,
    chatColor: String?,
    onChatColorChange: (String) -> Unit,
    chatState: ChatState,
    onChatLogout: () -> Unit,
    ttsEnabled: Boolean,
    notifMilitary: Boolean,
    notifCritical: Boolean,
    notifDrone: Boolean,
    notifFavorites: Boolean,
    notifForeground: Boolean,
    journalEnabled: Boolean,
    dailyDigest: Boolean,
    myCity: UserPrefsStore.MyCity,
    alarmOnDroneCity: Boolean,
    alarmOnCritInRadius: Boolean,
    triggerCallsigns: String,
    autoChatPost: Boolean,
    ttsRadio: Boolean,
    themeMode: String,
    unitsMetric: Boolean,
    speedUnit: String,
    vibrateCrit: Boolean,
    autoCenterCrit: Boolean,
    showCivilian: Boolean,
    mapTiles: String,
    onCycleMapTiles: () -> Unit,
    onGeozoneChange: (Boolean, Double, Double, Double) -> Unit,
    onAutoRefreshInAppChange: (Boolean) -> Unit,
    onAutoRefreshBackgroundChange: (Boolean) -> Unit,
    onRegionSelect: (Region) -> Unit,
    onRemoveFavorite: (String) -> Unit,
    onNicknameSave: (String, String, String) -> Unit = IgnoreNicknameSave,
    onTtsChange: (Boolean) -> Unit = IgnoreTtsChange,
    onToggleBroadcast: () -> Unit = IgnoreToggleBroadcast,
    onNotifMilitaryChange: (Boolean) -> Unit = IgnoreNotifMilitaryChange,
    onNotifCriticalChange: (Boolean) -> Unit = IgnoreNotifCriticalChange,
    onNotifDroneChange: (Boolean) -> Unit = IgnoreNotifDroneChange,
    onNotifFavoritesChange: (Boolean) -> Unit = IgnoreNotifFavoritesChange,
    onNotifForegroundChange: (Boolean) -> Unit = IgnoreNotifForegroundChange,
    onCityChange: (String, Double, Double, Double) -> Unit = IgnoreCityChange,
    onAlarmOnDroneCityChange: (Boolean) -> Unit = IgnoreAlarmOnDroneCityChange,
    onAlarmOnCritInRadiusChange: (Boolean) -> Unit = IgnoreAlarmOnCritInRadiusChange,
    onTriggerCallsignsChange: (String) -> Unit = IgnoreTriggerCallsignsChange,
    onAutoChatPostChange: (Boolean) -> Unit = IgnoreAutoChatPostChange,
    onTtsRadioChange: (Boolean) -> Unit = IgnoreTtsRadioChange,
    onJournalChange: (Boolean) -> Unit = IgnoreJournalChange,
    onDailyDigestChange: (Boolean) -> Unit = IgnoreDailyDigestChange,
    onThemeModeChange: (String) -> Unit = IgnoreThemeModeChange,
    onUnitsMetricChange: (Boolean) -> Unit = IgnoreUnitsMetricChange,
    onSpeedUnitChange: (String) -> Unit = IgnoreSpeedUnitChange,
    onVibrateCritChange: (Boolean) -> Unit = IgnoreVibrateCritChange,
    onAutoCenterCritChange: (Boolean) -> Unit = IgnoreAutoCenterCritChange,
    onShowCivilianChange: (Boolean) -> Unit = IgnoreShowCivilianChange,
    onResetOnboarding: () -> Unit = IgnoreResetOnboarding,
    onExportJournal: () -> Unit = {},
    onClearJournal: () -> Unit = {},
) {
    // The app singleton supplies the preference flows and quiet-hours saves, and is handed to
    // `ApplySettingsAction`.
    val app = DetectorApp.instance
    // The scope is cancelled when this composable leaves composition, and any save still running
    // in it is cancelled too.
    val scope = rememberCoroutineScope()
    // Тихие часы читаются и пишутся здесь же: ползунки держат значение, пока их тянут.
    val quietOn by app.prefs.quietHoursEnabled.collectAsState(false)
    // 23 and 7 are shown only until the preference flows emit their first values.
    val quietStartPref by app.prefs.quietStartHour.collectAsState(23)
    val quietEndPref by app.prefs.quietEndHour.collectAsState(7)
    // The slider writes only to this local state while dragging, and the stored hour changes only
    // when the drag ends. Because the state is keyed on the stored hour, a newly saved hour
    // replaces it with a fresh state holding that value.
    val quietStart = remember(quietStartPref) { mutableStateOf(quietStartPref.toFloat()) }
    val quietEnd = remember(quietEndPref) { mutableStateOf(quietEndPref.toFloat()) }
    // Typing changes only this text; it reaches `onCityChange` only through the save chip. It is
    // replaced when `myCity.name` changes.
    var cityName by remember(myCity.name) { mutableStateOf(myCity.name) }
    // Unlike the city and nickname, each edit is also passed straight to
    // `onTriggerCallsignsChange`.
    var callsigns by remember(triggerCallsigns) { mutableStateOf(triggerCallsigns) }
    // The nickname is sent only by the save-profile button; until then it lives here and resets
    // when `chatState.nickname` changes.
    var nick by remember(chatState.nickname) { mutableStateOf(chatState.nickname) }
    // This is handed to `ApplySettingsAction`, and its text is shown under the sync button
    // whenever it is non-null.
    val syncMsg = remember { mutableStateOf<String?>(null) }
    val geo = state.geozone

    // `verticalScroll` comes before `padding`, so the padding sits inside the scrolled content and
    // scrolls with it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Section("Уведомления")
        SwitchRow("Военные борты", notifMilitary, onNotifMilitaryChange)
        SwitchRow("Критические события и тревоги", notifCritical, onNotifCriticalChange)
        SwitchRow("Угроза БПЛА", notifDrone, onNotifDroneChange)
        SwitchRow("Избранные борты", notifFavorites, onNotifFavoritesChange)
        SwitchRow("Работать в фоне (постоянное уведомление)", notifForeground, onNotifForegroundChange)
        // The switch shows `quietOn`, which changes only after the save reaches the preference
        // flow and it emits the new value.
        SwitchRow("Тихие часы", quietOn) { on -> scope.launch { saveQuietHoursEnabled(app, on) } }
        // The hour sliders exist only while quiet hours are on.
        if (quietOn) {
            // The value is always a whole number, so 7.0 prints as "С 07:00".
            Text("С %02d:00".format(quietStart.value.toInt()))
            // A range of 0..23 with 22 steps gives 24 stops, one per hour. Rounding in
            // `onValueChange` keeps the state whole even between stops, so a drag to 22.6 stores
            // 23.0. Both slider states are passed to the save.
            Slider(quietStart.value, { quietStart.value = it.roundToInt().toFloat() }, valueRange = 0f..23f, steps = 22,
                onValueChangeFinished = { scope.launch { saveQuietHoursFromStartSlider(app, quietStart, quietEnd) } })
            Text("До %02d:00".format(quietEnd.value.toInt()))
            // The end-hour slider works the same way but is saved through its own helper, which is
            // also given both states.
            Slider(quietEnd.value, { quietEnd.value = it.roundToInt().toFloat() }, valueRange = 0f..23f, steps = 22,
                onValueChangeFinished = { scope.launch { saveQuietHoursFromEndSlider(app, quietStart, quietEnd) } })
        }

        Section("Тревоги")
        // Input is cut to 60 characters, so a longer pasted text keeps only its first 60.
        OutlinedTextField(cityName, { cityName = it.take(60) }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Мой город") })
        // The format uses the device's default locale, so the decimal separator may be a comma.
        Text(if (myCity.isSet) "%.2f, %.2f · радиус %.0f км".format(myCity.lat, myCity.lon, myCity.radiusKm) else "Координаты не заданы",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Horizontal scroll lets the save chip and radius chips run past the screen edge.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Город — по моим координатам, если они есть, иначе прежняя точка.
            AssistChip(onClick = { onCityChange(cityName.trim(), state.userLat ?: myCity.lat, state.userLon ?: myCity.lon, myCity.radiusKm) },
                label = { Text("📍 Сохранить город") })
            // A chip is selected only if the stored radius equals it exactly; 75.0 selects none.
            // Each chip saves the stored name and coordinates, so an unsaved edit of the city
            // field is not included.
            listOf(25.0, 50.0, 100.0, 200.0).forEach { r ->
                FilterChip(myCity.radiusKm == r, { onCityChange(myCity.name, myCity.lat, myCity.lon, r) }, label = { Text("${r.toInt()} км") })
            }
        }
        SwitchRow("БПЛА в моём городе — тревога", alarmOnDroneCity, onAlarmOnDroneCityChange)
        SwitchRow("CRIT в радиусе города — тревога", alarmOnCritInRadius, onAlarmOnCritInRadiusChange)
        SwitchRow("Вибрация на CRIT", vibrateCrit, onVibrateCritChange)
        // The text is sent untrimmed and uncapped, with one callback per keystroke.
        OutlinedTextField(callsigns, { callsigns = it; onTriggerCallsignsChange(it) }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Позывные-триггеры (через запятую)") })
        // Switching re-centres the zone on the user's current position when one is known, keeping
        // the radius. With `userLat` 50.6 and `userLon` 36.6 the centre becomes (50.6, 36.6);
        // without a position the old centre stays.
        SwitchRow("Геозона %.0f км".format(geo.radiusKm), geo.enabled) { on ->
            onGeozoneChange(on, state.userLat ?: geo.centerLat, state.userLon ?: geo.centerLon, geo.radiusKm)
        }
        // The radius chips show only while the zone is on. A tap keeps the current centre and
        // always passes true; selection uses exact equality.
        if (geo.enabled) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(100.0, 300.0, 1000.0).forEach { r ->
                FilterChip(geo.radiusKm == r, { onGeozoneChange(true, geo.centerLat, geo.centerLon, r) }, label = { Text("${r.toInt()} км") })
            }
        }

        Section("Голос")
        SwitchRow("Озвучка событий", ttsEnabled, onTtsChange)
        SwitchRow("Суфлёр-радио (сводка каждые 30 с)", ttsRadio, onTtsRadioChange)

        Section("Вид")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // `themeMode` must equal one of these ids for a chip to show as selected; any other
            // value leaves none highlighted.
            listOf("system" to "Системная", "light" to "Светлая", "dark" to "Тёмная").forEach { (id, title) ->
                FilterChip(themeMode == id, { onThemeModeChange(id) }, label = { Text(title) })
            }
        }
        SwitchRow("Метрические единицы (м)", unitsMetric, onUnitsMetricChange)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The speed-unit ids passed to `onSpeedUnitChange`; selection is by exact equality
            // with `speedUnit`.
            listOf("kmh" to "км/ч", "kts" to "узлы", "mph" to "mph").forEach { (id, title) ->
                FilterChip(speedUnit == id, { onSpeedUnitChange(id) }, label = { Text(title) })
            }
        }
        SwitchRow("Показывать гражданские борты", showCivilian, onShowCivilianChange)
        SwitchRow("Центрировать карту на новом CRIT", autoCenterCrit, onAutoCenterCritChange)
        // The chip passes no value: it only shows `mapTiles`, and the caller picks the next layer.
        AssistChip(onClick = onCycleMapTiles, label = { Text("🗺 Слой карты: $mapTiles") })

        Section("Регион наблюдения")
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A preset is marked selected when its id equals the current region's id.
            RegionPresets.ALL.forEach { r ->
                FilterChip(state.region.id == r.id, RegionSelectAction(onRegionSelect, r), label = { Text(r.title) })
            }
        }
        // The favourites section, heading included, is left out when there are none.
        if (state.favorites.isNotEmpty()) {
            Section("Избранное")
            // Sorting gives a fixed alphabetical order. The upper-cased text is display only, and
            // removal receives the hex string unchanged.
            state.favorites.sorted().forEach { hex ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(hex.uppercase(), Modifier.weight(1f))
                    TextButton(onClick = FavoritesRemoveAction(onRemoveFavorite, hex)) { Text("✕") }
                }
            }
        }

        Section("Чат-профиль")
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // With `chatAvatar` null no chip is selected, even though saving falls back to the
            // first avatar.
            CHAT_AVATARS.forEach { a -> FilterChip(chatAvatar == a, { onChatAvatarChange(a) }, label = { Text(a) }) }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            CHAT_COLORS.forEach { c -> FilterChip(chatColor == c, { onChatColorChange(c) }, label = { Text(c) }) }
        }
        // The nickname is capped at 24 characters as typed.
        OutlinedTextField(nick, { nick = it.take(24) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Ник в чате") })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The trimmed nickname cannot be empty here, because the button is disabled while
            // `nick` is blank.
            OutlinedButton(onClick = { onNicknameSave(chatAvatar ?: CHAT_AVATARS[0], chatColor ?: CHAT_COLORS[0], nick.trim()) },
                enabled = nick.isNotBlank()) { Text("Сохранить профиль") }
            TextButton(onClick = onChatLogout) { Text("Выйти из чата") }
        }

        Section("Данные и фон")
        SwitchRow("Журнал воздушной обстановки", journalEnabled, onJournalChange)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onExportJournal) { Text("Экспорт журнала") }
            TextButton(onClick = onClearJournal) { Text("Очистить журнал") }
        }
        SwitchRow("Ежедневная сводка", dailyDigest, onDailyDigestChange)
        SwitchRow("Авто-публикация CRIT в чат", autoChatPost, onAutoChatPostChange)
        SwitchRow("Автообновление в приложении (1 мин)", state.autoRefreshInApp, onAutoRefreshInAppChange)
        SwitchRow("Фоновое отслеживание (1 мин)", state.autoRefreshBackground, onAutoRefreshBackgroundChange)
        // The new switch value is ignored; tapping always toggles, and the shown state comes from
        // `state.reactorBroadcasting`.
        SwitchRow("Делиться моим небом (REACTOR)", state.reactorBroadcasting) { onToggleBroadcast() }
        // Saving settings to an account, and the message about it, appear only for account users.
        if (chatState.isAccount) {
            OutlinedButton(onClick = ApplySettingsAction(scope, app, syncMsg)) { Text("Сохранить настройки в аккаунт") }
            syncMsg.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        OutlinedButton(onClick = onResetOnboarding) { Text("Показать знакомство снова") }
        OutlinedButton(onClick = onClearHistory) { Text("Очистить историю обнаружений") }
    }
}

@Composable
private fun Section(title: String) {
    // Each section title gets a divider above it, so the first section also begins with one.
    HorizontalDivider(Modifier.padding(top = 12.dp, bottom = 8.dp))
    Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // `toggleable` on the whole row makes a tap anywhere call `onChange(!checked)`. The `Switch`
    // below has a null callback, so it only displays the state and does not take clicks itself.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f))
        Switch(checked, null)
    }
}
