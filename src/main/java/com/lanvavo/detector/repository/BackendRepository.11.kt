package com.lanvavo.detector.repository

import com.lanvavo.detector.network.AdminAccountsResponse
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.IdRequest
import com.lanvavo.detector.network.ModerationRequest
import com.lanvavo.detector.network.RoleRequest

// Admin calls: moderation settings, account listing, role changes, and ban, unban and
// delete of accounts. Each call runs through the shared adminCall wrapper.
class BackendRepository(
    private val api: BackendApi
) {
    // ── Administration ───────────────────────────────────────────────
    suspend fun adminSetModeration(autoChat: Boolean): Result<Boolean> =
        adminCall { token -> api.adminSetModeration(token, ModerationRequest(autoChat)).autoChat }

    suspend fun adminAccounts(): Result<AdminAccountsResponse> =
        adminCall { token -> api.adminAccounts(token) }

    /**
     * The flag is sent as a role string: true becomes "admin" and false becomes "user", so
     * revoking admin always sets the account back to "user".
     */
    suspend fun adminSetRole(id: Long, admin: Boolean): Result<Unit> =
        adminCall { token -> api.adminSetRole(token, RoleRequest(id, if (admin) "admin" else "user")); Unit }

    suspend fun adminBanAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminBanAccount(token, IdRequest(id)); Unit }

    suspend fun adminUnbanAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminUnbanAccount(token, IdRequest(id)); Unit }

    /**
     * The response body is discarded and Unit is returned, so callers only learn whether the call
     * succeeded or failed.
     */
    suspend fun adminDeleteAccount(id: Long): Result<Unit> =
        adminCall { token -> api.adminDeleteAccount(token, IdRequest(id)); Unit }
}
