package com.lanvavo.detector.repository

import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.ReactorBroadcastDto
import com.lanvavo.detector.network.SupportRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackendRepository(private val api: BackendApi) {

    /**
     * Runs on the IO dispatcher, and any exception comes back as a failed Result.
     */
    suspend fun loadReactorActive(): Result<List<ReactorBroadcastDto>> = withContext(Dispatchers.IO) {
        runCatching { api.getReactorActive().active }
    }

    suspend fun reportMessage(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // With no token the api is never called: error() throws
            // IllegalStateException("not_registered"), which runCatching returns as a failed
            // Result.
            api.reportMessage(bearer() ?: error("not_registered"), id)
            // Discards the api's return value so the block matches Result<Unit>.
            Unit
        }
    }

    suspend fun deleteChatMessage(id: Long): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.deleteChatMessage(bearer() ?: error("not_registered"), id)
            Unit
        }
    }

    /**
     * Отправить запрос в поддержку. Требует токена.
     */
    suspend fun submitSupport(
        text: String,
        contact: String?,
        appVersion: String,
        platform: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.submitSupport(
                bearer() ?: error("not_registered"),
                SupportRequest(text, contact, appVersion, platform),
            )
            Unit
        }
    }
}
