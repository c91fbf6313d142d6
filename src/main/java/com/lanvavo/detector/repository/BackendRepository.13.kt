package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.AiMessage
import com.lanvavo.detector.network.AiRequest
import com.lanvavo.detector.network.BackendApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore,
) {
    // Best-effort restore of the account settings into the local prefs: any failure is
    // swallowed and the local values stay as they are.
    private suspend fun pullSettingsBestEffort() {
        // Steps apply in order, so a throw partway keeps what was already written, e.g. favorites
        // replaced but regions unchanged.
        try {
            val token = bearer() ?: return
            val raw = api.getAccountSettings(token).settings ?: return
            if (raw.isBlank()) return
            val obj = JSONObject(raw)
            obj.optJSONArray("favorites")?.let { arr ->
                prefs.replaceFavorites((0 until arr.length()).map { arr.getString(it) }.toSet())
            }
            // A present alertRegionIds array wins, even when empty (it clears the set); the legacy
            // single alertRegionId is read only when that key is absent.
            val regions = obj.optJSONArray("alertRegionIds")
            if (regions != null) {
                prefs.setAlertRegionIds((0 until regions.length()).map { regions.getString(it) }.toSet())
            } else {
                val legacy = obj.optString("alertRegionId").takeIf { it.isNotBlank() }
                if (legacy != null) prefs.setAlertRegionId(legacy)
            }
            // Missing coordinates fall back to 0.0 and a missing radius to 50.
            obj.optJSONObject("city")?.let { c ->
                prefs.setMyCity(
                    c.optString("name"),
                    c.optDouble("lat", 0.0),
                    c.optDouble("lon", 0.0),
                    c.optDouble("radiusKm", 50.0),
                )
            }
        } catch (_: Throwable) {
            // ignored: best-effort restore
        }
    }

    /** Asks Kabachkovich to analyze an aircraft, given the [context] and the chat [messages]. */
    suspend fun askKabachkovich(context: String, messages: List<AiMessage>): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                ensureRegistered()
                // A null token even after registration becomes a failed Result with
                // not_registered.
                val token = bearer() ?: error("not_registered")
                api.analyzeAircraft(token, AiRequest(context, messages)).reply
            }
        }

}
