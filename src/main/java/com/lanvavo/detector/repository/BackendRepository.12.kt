package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.AdminCreateAlertRequest
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.SettingsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore,
) {
    /**
     * Exceptions from the request become a failed Result instead of propagating.
     */
    suspend fun loadOnline(): Result<Int> = withContext(Dispatchers.IO) {
        runCatching { api.getOnline().online }
    }

    suspend fun adminCreateAlert(
        region: String,
        title: String,
        body: String,
        severity: String,
        type: String,
    ): Result<Unit> = adminCall { t ->
        api.adminCreateAlert(t, AdminCreateAlertRequest(region, title, body, severity, type))
    }

    // Uploads the local settings as JSON; does nothing when there is no token.
    private suspend fun doSyncUp() {
        // With no token this returns normally, so syncUp reports success even though nothing was
        // uploaded.
        val tok = bearer() ?: return
        // Each preference flow is read separately with first(), so an edit landing between reads
        // can mix old and new values in one upload.
        val favorites = prefs.favorites.first()
        val city = prefs.myCity.first()
        val alertRegionId = prefs.alertRegionId.first()
        val alertRegionIds = prefs.alertRegionIds.first()
        val settings = JSONObject()
            .put("favorites", org.json.JSONArray(favorites.toList()))
            .put("alertRegionId", alertRegionId)
            .put("alertRegionIds", org.json.JSONArray(alertRegionIds.toList()))
            .put(
                "city",
                JSONObject()
                    .put("name", city.name)
                    .put("lat", city.lat)
                    .put("lon", city.lon)
                    .put("radiusKm", city.radiusKm),
            )
        // The whole settings object is sent as one serialized string inside SettingsRequest.
        val raw = settings.toString()
        api.putAccountSettings(tok, SettingsRequest(raw))
    }

    suspend fun syncUp(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { doSyncUp() }
    }

    // Failures are ignored.
    private suspend fun pushSettingsBestEffort() {
        runCatching { doSyncUp() }
    }
}
