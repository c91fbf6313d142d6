package com.lanvavo.detector.repository

import com.lanvavo.detector.network.AlertDto
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.SendChatRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackendRepository(
    private val api: BackendApi,
) {

    suspend fun sendChatMedia(
        text: String,
        channel: String,
        mediaUrl: String,
        mediaType: String,
        mediaMime: String,
    ): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            // Unlike the alert calls, sending never registers on demand; without a token it
            // returns a failed Result with "not_registered".
            val b = bearer() ?: error("not_registered")
            api.sendChat(b, SendChatRequest(text, channel, mediaUrl, mediaType, mediaMime)).id
        }
    }

    // Falls back to registering the device when no bearer token is stored yet.
    suspend fun loadPendingAlerts(region: String? = null): Result<List<AlertDto>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val b = bearer() ?: ensureRegisteredBearer()
                api.getPendingAlerts(b, region).alerts
            }
        }

    suspend fun ackAlerts(ids: List<Long>): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val b = bearer() ?: ensureRegisteredBearer()
            api.ackAlerts(b, ids)
            // Drops whatever the API call returns, so success is always Result<Unit>.
            Unit
        }
    }

    private suspend fun <T> adminCall(block: suspend (String) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Admin calls never register on demand either; without a token they fail with
                // "not_logged_in".
                val b = bearer() ?: error("not_logged_in")
                block(b)
            }
        }
}
