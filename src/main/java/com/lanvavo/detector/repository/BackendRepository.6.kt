package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.AccountResponse
import com.lanvavo.detector.network.AuthRequest
import com.lanvavo.detector.network.BackendApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore,
) {
    suspend fun ensureRegisteredBearer(): String {
        ensureRegistered()
        // If ensureRegistered leaves no bearer, this throws
        // IllegalStateException("not_registered") rather than returning null.
        return bearer() ?: error("not_registered")
    }

    suspend fun registerAccount(nickname: String, password: String): Result<AccountResponse> = withContext(Dispatchers.IO) {
        // Any exception from the request or from storing the account becomes a failed Result;
        // nothing is stored if authRegister throws.
        runCatching {
            val resp = api.authRegister(AuthRequest(nickname = nickname, password = password))
            // The settings push runs only after the new account is stored.
            prefs.setAccount(resp.token, resp.nickname, resp.reporterStatus, resp.id, resp.role)
            pushSettingsBestEffort()
            resp
        }
    }

    suspend fun loginAccount(nickname: String, password: String): Result<AccountResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = api.authLogin(AuthRequest(nickname = nickname, password = password))
            prefs.setAccount(resp.token, resp.nickname, resp.reporterStatus, resp.id, resp.role)
            // Best-effort pull of the server-side settings.
            pullSettingsBestEffort()
            resp
        }
    }

}
