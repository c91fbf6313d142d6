package com.lanvavo.detector.repository

import com.lanvavo.detector.network.AccountIdRequest
import com.lanvavo.detector.network.AdminReporterRow
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.IdRequest

// Admin operations: deleting alerts, deduplication, listing and approving or
// rejecting reporters, and reading moderation state. Each call goes through the
// shared admin wrapper adminCall.
class BackendRepository(
    private val api: BackendApi,
) {
    suspend fun adminDeleteAlert(id: Long): Result<Unit> = adminCall {
        api.adminDeleteAlert(it, IdRequest(id))
        // The API response is discarded, so callers learn only whether the call succeeded.
        Unit
    }
    suspend fun adminDedup(): Result<Unit> = adminCall {
        api.adminDedup(it)
        Unit
    }
    /**
     * With no argument this lists pending reporters; only the reporters field of the response is
     * returned.
     */
    suspend fun adminReporters(status: String = "pending"): Result<List<AdminReporterRow>> =
        adminCall { api.adminReporters(it, status).reporters }

    suspend fun adminApproveReporter(accountId: Long): Result<Unit> =
        adminCall { api.adminApproveReporter(it, AccountIdRequest(accountId)); Unit }

    /**
     * A null reason is passed into AccountIdRequest as is.
     */
    suspend fun adminRejectReporter(accountId: Long, reason: String?): Result<Unit> =
        adminCall { api.adminRejectReporter(it, AccountIdRequest(accountId, reason)); Unit }

    /**
     * Only the autoChat flag is returned.
     */
    suspend fun adminGetModeration(): Result<Boolean> =
        adminCall { api.adminGetModeration(it).autoChat }

}
