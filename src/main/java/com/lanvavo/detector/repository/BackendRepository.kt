package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.ProfileRequest
import com.lanvavo.detector.network.RegisterRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore
) {
    /** Ensure we have chat credentials. For account users the stored nickname is returned as is. */
    suspend fun ensureRegistered(
        desiredNickname: String? = null,
        avatar: String? = null,
        color: String? = null,
        region: String? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // Account users never call register, so this makes no network request.
            if (prefs.isAccount().first()) {
                prefs.getChatNickname().first()
            } else {
                val deviceId = prefs.getOrCreateDeviceId()
                val resp = api.register(RegisterRequest(deviceId, desiredNickname, avatar, color, region))
                prefs.setChatCredentials(resp.token, resp.nickname)
                // The stored profile is overwritten only when the server returns at least one
                // profile field. Otherwise any previously saved avatar, colour or region is kept.
                if (resp.avatar != null || resp.color != null || resp.region != null) {
                    prefs.setChatProfile(resp.nickname, resp.avatar, resp.color, resp.region)
                }
                resp.nickname
            }
        }
    }

    suspend fun updateProfile(
        nickname: String? = null,
        avatar: String? = null,
        color: String? = null,
        region: String? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing token becomes a failed Result carrying "not_registered", not a thrown
            // exception.
            val auth = bearer() ?: error("not_registered")
            val resp = api.updateProfile(auth, ProfileRequest(nickname, avatar, color, region))
            // Stores the server's echoed values, not the requested ones.
            prefs.setChatProfile(resp.nickname, resp.avatar, resp.color, resp.region)
        }
    }

    private suspend fun bearer(): String? =
        prefs.getChatToken().first()?.let { "Bearer $it" }

}
