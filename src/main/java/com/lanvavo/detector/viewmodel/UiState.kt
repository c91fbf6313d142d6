/*
 * Holds the screen's whole state as one immutable value: the chosen region, aircraft lists split
 * into all, military and interesting, details for one selected aircraft, user settings and
 * per-session counters. Every field has a default, so UiState() starts with empty lists, no
 * selection, no error and loading off.
 */
package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.DetectionEntity
import com.lanvavo.detector.data.Region
import com.lanvavo.detector.data.RegionPresets
import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.OpenSkyFlight
import com.lanvavo.detector.network.OpenSkyTrack
import com.lanvavo.detector.network.VersionResponse

/**
 * As a data class, changes are made with copy(...), which keeps every field not named; nullable
 * fields such as selectedTrack, updateInfo or newCritAircraft use null for "nothing present", and
 * lastUpdated starts at 0L.
 */
data class UiState(
    val region: Region = RegionPresets.BALTIC,
    val loading: Boolean = false,
    val lastError: String? = null,
    val aircraftAll: List<Aircraft> = emptyList(),
    val aircraftMilitary: List<Aircraft> = emptyList(),
    val aircraftInteresting: List<Aircraft> = emptyList(),
    val selectedIcao: String? = null,
    val selectedTrack: OpenSkyTrack? = null,
    val selectedFlight: OpenSkyFlight? = null,
    val selectedHistory: List<DetectionEntity> = emptyList(),
    val detailLoading: Boolean = false,
    val lastUpdated: Long = 0L,
    val firstSeen: Map<String, Long> = emptyMap(),
    val favorites: Set<String> = emptySet(),
    val geozone: UserPrefsStore.Geozone = UserPrefsStore.Geozone(
        false, 55.7558, 37.6173, 200.0
    ),
    val userLat: Double? = null,
    val userLon: Double? = null,
    val autoRefreshInApp: Boolean = true,
    val autoRefreshBackground: Boolean = false,
    val updateInfo: VersionResponse? = null,
    // Reactor broadcast state
    val reactorBroadcasting: Boolean = false,
    // Alerts overlay visibility
    val showAlertsOverlay: Boolean = true,
    val unitsMetric: Boolean = false,
    val speedUnit: String = "kmh",
    val sessionMilitary: Int = 0,
    val sessionCrit: Int = 0,
    val sessionDrones: Int = 0,
    val newCritAircraft: Aircraft? = null,
    // Written by the viewmodel/*Updater helpers
    val showProximity3km: Boolean = false,
    val showProximity10km: Boolean = false,
    val filterByRegion: Boolean = false,
    val selectedLines: Set<String> = emptySet(),
    val lineFilter: String = "",
)
