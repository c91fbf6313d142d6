package com.lanvavo.detector.repository

import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.ShelterDto
import com.lanvavo.detector.network.SupportItem
import com.lanvavo.detector.network.VersionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Callers get a Result instead of an exception: the public calls below run on Dispatchers.IO and
 * wrap any api failure in a failed Result.
 */
class BackendRepository(
    private val api: BackendApi,
) {

    // ─── admin ───────────────────────────────────────────

    suspend fun adminSupport(): Result<List<SupportItem>> =
        adminCall { api.adminSupport(it).items }

    /**
     * The value adminCall hands the lambda is passed to the api before id.
     */
    suspend fun adminResolveSupport(id: Long): Result<Unit> =
        adminCall { api.adminResolveSupport(it, id) }

    // ─── version ─────────────────────────────────────────

    suspend fun checkVersion(): Result<VersionResponse> =
        withContext(Dispatchers.IO) { runCatching { api.getVersion() } }

    // ─── alerts / shelters ─────────────────────────────────
    suspend fun loadAlerts(since: Long = 0L, region: String? = null): Result<List<AlertDto>> =
        withContext(Dispatchers.IO) { runCatching { api.getAlerts(since, region).alerts } }

    /**
     * Radius defaults to 8000 and is sent unchanged.
     */
    suspend fun loadShelters(lat: Double, lon: Double, radius: Int = 8000): Result<List<ShelterDto>> =
        withContext(Dispatchers.IO) { runCatching { api.getShelters(lat, lon, radius).shelters } }
}
