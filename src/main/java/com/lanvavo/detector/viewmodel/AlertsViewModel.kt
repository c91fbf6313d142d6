/*
 * Keeps the UI's alert list by merging periodic REST loads with live WebSocket pushes. At creation
 * it starts the socket, subscribes to alerts, and loads once and then every two minutes. A second
 * coroutine prepends each new pushed alert and re-emits it on newAlerts. Both write one state flow
 * inside viewModelScope, so all work stops when the ViewModel is cleared.
 */
package com.lanvavo.detector.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.network.BackendWebSocket
import com.lanvavo.detector.network.WsEvent
import com.lanvavo.detector.repository.BackendRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class AlertsViewModel(
    private val backend: BackendRepository,
    private val ws: BackendWebSocket,
) : ViewModel() {
    private val _state = MutableStateFlow(AlertsState())
    val state: StateFlow<AlertsState> = _state.asStateFlow()

    /**
     * Replay 0 means late collectors miss past alerts; the 16-slot buffer lets tryEmit succeed
     * without suspending until it fills.
     */
    private val _newAlerts = MutableSharedFlow<AlertDto>(replay = 0, extraBufferCapacity = 16)
    /**
     * Эмитится каждый новый alert, пришедший по WS.
     */
    val newAlerts: SharedFlow<AlertDto> = _newAlerts.asSharedFlow()

    init {
        ws.start()
        viewModelScope.launch {
            ws.subscribe(listOf("alerts"))
            load()
            // Periodic refresh каждые 2 минуты.
            while (isActive) {
                // 120_000 ms is two minutes; the loop ends when the scope is cancelled.
                delay(120_000)
                load()
            }
        }
        // Каждый alert event → добавляем в state.
        viewModelScope.launch {
            ws.events.collect { event ->
                if (event is WsEvent.Alert) {
                    val newAlert = AlertDto(
                        id = event.id,
                        region = event.region,
                        title = event.title,
                        body = event.body,
                        severity = event.severity,
                        source = event.source,
                        link = event.link,
                        ts = event.ts,
                        regionId = event.regionId,
                        district = event.district,
                        type = event.type,
                        lat = event.lat,
                        lon = event.lon,
                    )
                    val current = _state.value.alerts
                    // A repeated id skips only this event, and collection continues.
                    if (current.any { it.id == newAlert.id }) return@collect
                    // Newest first, capped at 100: with 100 stored, 99 are kept plus the new one.
                    // Also clears any error.
                    _state.value = _state.value.copy(alerts = (listOf(newAlert) + current.take(99)), error = null)
                    _newAlerts.tryEmit(newAlert)
                }
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            // On success the whole state is replaced, so pushed alerts missing from the server
            // list disappear.
            backend.loadAlerts(0L)
                .onSuccess { list ->
                    _state.value = AlertsState(alerts = list, loading = false, error = null)
                }
                .onFailure {
                    // On failure the current alerts stay and only the error is set; the next push
                    // or successful load clears it.
                    _state.value = _state.value.copy(
                        loading = false,
                        error = "Не удалось загрузить тревоги",
                    )
                }
        }
    }
}
