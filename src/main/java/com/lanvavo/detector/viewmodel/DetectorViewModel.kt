/*
 * The view model folds preference flows, location updates and repository fetches into one UiState
 * held in a MutableStateFlow, which the UI reads through state. Collectors started in init copy
 * preferences into that state and restart the TTS radio and in-app refresh loops whenever their
 * settings change. refresh() pulls aircraft for the current region, grows session sets that are
 * never cleared, picks at most one newly seen critical aircraft per pass and saves interesting
 * aircraft as history. Most setters only write to prefs and let the init collectors update state,
 * while toggleReactor and setShowAlertsOverlay also set state at once. selectAircraft starts three
 * independent loads whose results are dropped if the selection changed meanwhile.
 */
package com.lanvavo.detector.viewmodel

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.glance.appwidget.updateAll
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.AircraftTypeProfile
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.data.Region
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.location.LocationProvider
import com.lanvavo.detector.repository.AircraftRepository
import com.lanvavo.detector.repository.BackendRepository
import com.lanvavo.detector.widget.LanvavoWidget
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds UI state & business logic (MVVM).
 */
class DetectorViewModel(
    private val repository: AircraftRepository,
    internal val prefs: UserPrefsStore,
    private val location: LocationProvider,
    private val backend: BackendRepository,
    private val installedVersionCode: Int
) : ViewModel() {
    /**
     * Every change copies the current value and replaces it, so fields written by other coroutines
     * are kept only if the copy is read at the moment of writing.
     */
    internal val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Holds the latest 500 detections. The upstream is collected only while someone subscribes and
     * stays active for 5000 ms after the last subscriber leaves, starting from an empty list.
     */
    val recentDetections: StateFlow<List<DetectionEntity>> =
        repository.observeRecent(500).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            prefs.favorites.collectLatest { _state.value = _state.value.copy(favorites = it) }
        }
        viewModelScope.launch {
            prefs.geozone.collectLatest { geozoneUpdater(it) }
        }
        viewModelScope.launch {
            prefs.regionId.collectLatest { regionUpdater(it) }
        }
        viewModelScope.launch {
            location.updates().collectLatest { locationUpdater(it) }
        }
        viewModelScope.launch {
            prefs.showAlertsOverlay.collectLatest { _state.value = _state.value.copy(showAlertsOverlay = it) }
        }
        viewModelScope.launch {
            prefs.unitsMetric.collectLatest { _state.value = _state.value.copy(unitsMetric = it) }
        }
        viewModelScope.launch {
            prefs.speedUnit.collectLatest { _state.value = _state.value.copy(speedUnit = it) }
        }
        viewModelScope.launch {
            // Reads the stored flag only once at start, so a broadcast left on before the process
            // ended resumes without a toggle.
            if (prefs.reactorBroadcasting.first()) {
                _state.value = _state.value.copy(reactorBroadcasting = true)
                startReactor()
            }
        }
        viewModelScope.launch {
            // distinctUntilChanged skips repeated equal values, and collectLatest cancels the
            // running loop as soon as a different value arrives.
            prefs.ttsRadio.distinctUntilChanged().collectLatest { runTtsRadioLoop(it) }
        }

        // In-app auto-refresh reacts to toggle changes without restart.
        viewModelScope.launch {
            // Passing this hands refreshLoop the scope of the collectLatest block, so a running
            // loop is cancelled together with that block.
            prefs.autoRefreshInApp.distinctUntilChanged().collectLatest { refreshLoop(it, this) }
        }

        viewModelScope.launch {
            prefs.autoRefreshBackground.collectLatest { _state.value = _state.value.copy(autoRefreshBackground = it) }
        }
    }

    // Session accumulation sets — only grow, never reset on filter change
    private val sessionIcaos = HashSet<String>()
    /**
     * Counts in UiState come from the sizes of these sets. The sets keep ICAO24 ids for the life
     * of the view model.
     */
    private val sessionCritIcaos = HashSet<String>()
    private val sessionDroneIcaos = HashSet<String>()
    // Track which CRIT aircraft we've already alerted for (to avoid spam)
    private val seenCritIcaos = HashSet<String>()

    fun setAutoRefreshInApp(enabled: Boolean) {
        viewModelScope.launch {
            prefs.setAutoRefreshInApp(enabled)
        }
    }

    /**
     * The state field is set by the autoRefreshBackground collector in init, not here.
     */
    fun setAutoRefreshBackground(enabled: Boolean) {
        viewModelScope.launch {
            prefs.setAutoRefreshBackground(enabled)
        }
    }

    /** Запросить у бэкенда текущую версию и сравнить с установленной. */
    fun checkForUpdate() {
        viewModelScope.launch {
            // A failed check leaves the state unchanged.
            val result = backend.checkVersion()
            result.onSuccess { v ->
                if (v.versionCode > installedVersionCode && v.apkUrl != null) {
                    _state.value = _state.value.copy(updateInfo = v)
                }
            }
        }
    }

    fun dismissUpdate() {
        _state.value = _state.value.copy(updateInfo = null)
    }

    /** Сбрасывает флаг нового CRIT. */
    fun consumeNewCrit() {
        if (_state.value.newCritAircraft != null) {
            _state.value = _state.value.copy(newCritAircraft = null)
        }
    }

    private fun maybeVibrateCrit() {
        viewModelScope.launch {
            // The preference is read once per call, so turning it off takes effect on the next
            // critical alert.
            if (!prefs.vibrateCrit.first()) return@launch
            runCatching {
                val ctx = DetectorApp.instance
                // API 31 and newer obtains the vibrator through VibratorManager, while older
                // versions use the deprecated service. runCatching discards any failure.
                val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
                } else {
                    @Suppress("DEPRECATION") ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                }
                // The timings mean 0 ms wait, 200 ms on, 120 ms off and 200 ms on. Repeat index -1
                // plays the pattern once.
                vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 200, 120, 200), -1))
            }
        }
    }

    /** REACTOR broadcast job */
    private var reactorJob: Job? = null

    /** Включает или выключает REACTOR broadcast. Запускает локально цикл каждые 15 секунд и шлет данные на бекенд */
    fun toggleReactor() {
        // State is flipped before startReactor so that the loop condition already sees true.
        val newState = !_state.value.reactorBroadcasting
        _state.value = _state.value.copy(reactorBroadcasting = newState)
        viewModelScope.launch {
            prefs.setReactorBroadcasting(newState)
        }
        if (newState) {
            startReactor()
        } else {
            stopReactor()
        }
    }

    private fun startReactor() {
        // Cancelling any previous job keeps at most one broadcast loop running.
        reactorJob?.cancel()
        reactorJob = viewModelScope.launch {
            // The loop ends when the job is cancelled or when the flag is false at the next check,
            // which can come up to 15 s after the flag changes.
            while (isActive && _state.value.reactorBroadcasting) {
                val curs = _state.value
                // Takes the first five military aircraft in list order. The type falls back from
                // the profile name to the military likely type and then to an empty string.
                val top = curs.aircraftMilitary.take(5).map {
                    mapOf(
                        "callsign" to (it.callsign ?: ""),
                        "icao24" to it.icao24,
                        "type" to (it.typeProfile?.typeName ?: it.military?.likelyType ?: ""),
                        "lat" to it.latitude,
                        "lon" to it.longitude,
                        "alt_ft" to it.altitudeFeet
                    )
                }
                val info = mapOf(
                    "region_id" to curs.region.id,
                    "count_military" to curs.aircraftMilitary.size,
                    "count_total" to curs.aircraftAll.size,
                    "top" to top
                )
                backend.postReactor(curs.region.title, info)
                // Posts are spaced 15000 ms apart, plus the time the post itself takes.
                delay(15000)
            }
        }
    }

    private fun stopReactor() {
        reactorJob?.cancel()
        reactorJob = null
    }

    fun setShowAlertsOverlay(show: Boolean) {
        _state.value = _state.value.copy(showAlertsOverlay = show)
        viewModelScope.launch {
            prefs.setShowAlertsOverlay(show)
        }
    }

    fun selectRegion(region: Region) {
        // Only prefs is written here, and regionUpdater picks up the change through the regionId
        // collector.
        viewModelScope.launch { prefs.setRegion(region.id) }
    }

    fun toggleFavorite(icao24: String) {
        viewModelScope.launch { prefs.toggleFavorite(icao24) }
    }

    fun setGeozone(enabled: Boolean, lat: Double, lon: Double, radiusKm: Double) {
        viewModelScope.launch { prefs.setGeozone(enabled, lat, lon, radiusKm) }
    }

    /** Удаляет всю историю обнаружений. */
    fun clearHistory() {
        // Long.MAX_VALUE is above every stored timestamp, so the whole history is pruned.
        viewModelScope.launch { repository.pruneOlderThan(Long.MAX_VALUE) }
    }

    fun refresh() {
        // The region is captured before the launch, so the results are saved under the region that
        // was requested even if the selection changes during the fetch.
        val region = _state.value.region
        _state.value = _state.value.copy(loading = true, lastError = null)
        viewModelScope.launch {
            try {
                val all = repository.fetchInRegion(region)
                val milFiltered = all.filter { it.isMilitary }
                val interesting = all.filter { it.isInteresting }
                val now = System.currentTimeMillis()

                // ---- Session sets: accumulate, never reset ----
                // Update firstSeen (preserve earliest timestamp)
                val updatedFirstSeen = _state.value.firstSeen.toMutableMap()
                // putIfAbsent keeps the earliest time. An aircraft first seen at t1 still shows t1
                // after a later refresh at t2.
                all.forEach { ac -> updatedFirstSeen.putIfAbsent(ac.icao24, now) }

                milFiltered.forEach { sessionIcaos.add(it.icao24) }
                // Critical means the type profile's threat level is CRITICAL, and aircraft without
                // a profile never count.
                val critNow = all.filter { it.typeProfile?.threatLevel == AircraftTypeProfile.ThreatLevel.CRITICAL }
                critNow.forEach { sessionCritIcaos.add(it.icao24) }
                // An aircraft counts as a drone if its profile type name contains "Global Hawk" or
                // its role contains "БЛА", ignoring case. Aircraft without a profile are not
                // drones.
                all.forEach { ac ->
                    val isDrone = ac.typeProfile?.let { p ->
                        p.typeName?.contains("Global Hawk", ignoreCase = true) == true ||
                        p.role?.contains("БЛА", ignoreCase = true) == true
                    } ?: false
                    if (isDrone) sessionDroneIcaos.add(ac.icao24)
                }

                // ---- New CRIT detection — alert only once per aircraft per session ----
                val newCrit = critNow.firstOrNull { ac ->
                    !seenCritIcaos.contains(ac.icao24) && ac.latitude != null && ac.longitude != null
                }
                // Every critical aircraft is marked seen, including ones skipped for lacking a
                // position. For example, if A has no position and B is new with one, B is alerted,
                // and A is not alerted later even after it gains coordinates.
                critNow.forEach { seenCritIcaos.add(it.icao24) }

                if (newCrit != null) {
                    // At most one vibration per refresh, even when several new critical aircraft
                    // appear.
                    maybeVibrateCrit()
                }

                // If no new critical aircraft was found, the previous pending alert is kept until
                // consumeNewCrit clears it.
                _state.value =
                    _state.value.copy(
                        loading = false,
                        aircraftAll = all,
                        aircraftMilitary = milFiltered,
                        aircraftInteresting = interesting,
                        lastUpdated = now,
                        firstSeen = updatedFirstSeen,
                        sessionMilitary = sessionIcaos.size,
                        sessionCrit = sessionCritIcaos.size,
                        sessionDrones = sessionDroneIcaos.size,
                        newCritAircraft = newCrit ?: _state.value.newCritAircraft
                    )

                // Persist interesting detections for "history".
                if (interesting.isNotEmpty()) {
                    // The widget is redrawn only when something was saved.
                    repository.saveDetections(region, interesting)
                    // Виджет показывает последнее обнаружение — перерисовываем.
                    LanvavoWidget().updateAll(DetectorApp.instance)
                }
            } catch (e: Exception) {
                // When an exception has no message, its class name is shown instead.
                val msg = e.message ?: e.javaClass.simpleName
                _state.value = _state.value.copy(
                    loading = false,
                    lastError = "Сеть/API недоступны: $msg"
                )
            }
        }
    }

    fun selectAircraft(icao24: String?) {
        // Old details are cleared at once so a new selection never shows the previous aircraft's
        // data. detailLoading is set only when an id is given.
        _state.value = _state.value.copy(
            selectedIcao = icao24, detailLoading = icao24 != null,
            selectedTrack = null,
            selectedFlight = null,
            selectedHistory = emptyList()
        )
        // A null id only clears the selection. Nothing is loaded.
        if (icao24 != null) {
            viewModelScope.launch {
                val track = repository.getTrack(icao24)
                // The track result is dropped if another aircraft was selected meanwhile, and only
                // the track load clears detailLoading.
                if (_state.value.selectedIcao == icao24) {
                    _state.value = _state.value.copy(selectedTrack = track, detailLoading = false)
                }
            }
            viewModelScope.launch {
                val lastFlight = repository.getLastFlight(icao24)
                if (_state.value.selectedIcao == icao24) {
                    _state.value = _state.value.copy(selectedFlight = lastFlight)
                }
            }
            // Load detection history for this ICAO24
            viewModelScope.launch {
                // A failed history load falls back to an empty list, whereas the track and flight
                // loads have no such fallback here.
                val history = runCatching { repository.historyForIcao24(icao24) }.getOrElse { emptyList() }
                if (_state.value.selectedIcao == icao24) {
                    _state.value = _state.value.copy(selectedHistory = history)
                }
            }
        }
    }
}
