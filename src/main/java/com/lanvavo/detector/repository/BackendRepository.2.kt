package com.lanvavo.detector.repository

import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.ChatMessageDto
import com.lanvavo.detector.network.ReactorRequest
import com.lanvavo.detector.network.SendChatRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Each call runs on the IO dispatcher, authenticates with the bearer token and
// wraps any failure, including a missing registration, in the returned Result.
class BackendRepository(private val api: BackendApi) {

    // --- Чат ---

    suspend fun loadChat(since: Long, channel: String): Result<List<ChatMessageDto>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // With no bearer key, error throws inside runCatching, so callers receive a failed
                // Result with message "not_registered" instead of an exception.
                val key = bearer() ?: error("not_registered")
                api.getChat(key, since, channel).messages
            }
        }

    /**
     * Omitting channel posts to "general"; the returned Long is the id from the response.
     */
    suspend fun sendChat(text: String, channel: String = "general"): Result<Long> =
        withContext(Dispatchers.IO) {
            runCatching {
                val key = bearer() ?: error("not_registered")
                api.sendChat(key, SendChatRequest(text = text, channel = channel)).id
            }
        }

    // --- Реактор ---

    suspend fun postReactor(region: String, payload: Map<String, Any>): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val key = bearer() ?: error("not_registered")
                // The empty let discards the response body so the block yields Unit to match
                // Result<Unit>.
                api.postReactor(key, ReactorRequest(region = region, payload = payload)).let { }
            }
        }
}
