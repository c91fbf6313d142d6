package com.lanvavo.detector.repository

import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.DonationsResponse
import com.lanvavo.detector.network.ShelterAiRequest
import com.lanvavo.detector.network.ShelterDto
import com.lanvavo.detector.network.UserAlertRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every public call runs on Dispatchers.IO and reports errors as a failed Result instead of
 * throwing.
 */
class BackendRepository(
    private val api: BackendApi,
    private val tokenStore: TokenStore
) {

    // --- AI shelter search ---------------------------------------------------

    /**
     * AI-ранжирование укрытий по координатам пользователя.
     * Возвращает список ShelterDto из ответа бэкенда.
     */
    suspend fun aiFindShelters(lat: Double, lon: Double): Result<List<ShelterDto>> =
        withContext(Dispatchers.IO) {
            // runCatching turns any throw, from the request or from registration, into a failed
            // Result. It also catches CancellationException.
            runCatching {
                // The stored bearer is used when present. ensureRegisteredBearer() runs only when
                // bearer() returns null.
                val token = bearer() ?: ensureRegisteredBearer()
                api.aiShelters(token, ShelterAiRequest(lat, lon)).shelters
            }
        }

    // --- Donations -----------------------------------------------------------

    suspend fun loadDonations(): Result<DonationsResponse> =
        withContext(Dispatchers.IO) {
            // Unlike the other calls, this request sends no token.
            runCatching { api.getDonations() }
        }

    // --- User alerts ---------------------------------------------------------

    /**
     * Отчёт о дроне со стороны пользователя; возвращает id созданного оповещения.
     */
    suspend fun reportDrone(
        region: String,
        title: String,
        body: String,
        severity: String = "warning",
        type: String = "unknown",
        district: String? = null,
        lat: Double? = null,
        lon: Double? = null
    ): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            // Same token rule as aiFindShelters.
            val token = bearer() ?: ensureRegisteredBearer()
            val id = api.postUserAlert(
                token,
                UserAlertRequest(region = region, title = title, body = body,
                                 severity = severity, type = type,
                                 district = district, lat = lat, lon = lon)
            ).id
            id
        }
    }
}
