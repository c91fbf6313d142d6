package com.lanvavo.detector.repository

import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.BanRequest
import com.lanvavo.detector.network.IdRequest

/**
 * Every call runs inside adminCall, which passes its lambda argument as the first BackendApi
 * parameter and returns a Result.
 */
class BackendRepository(
    private val api: BackendApi,
) {

    /**
     * Only the reports list is returned; other response fields are dropped.
     */
    suspend fun adminReports(): Result<List<AdminReportRow>> = adminCall { api.adminReports(it).reports }

    suspend fun adminHideMessage(id: Long): Result<Unit> =
        adminCall { api.adminHideMessage(it, IdRequest(id)) }

    suspend fun adminUnhideMessage(id: Long): Result<Unit> =
        adminCall { api.adminUnhideMessage(it, IdRequest(id)) }

    /**
     * A null reason is passed into BanRequest as is.
     */
    suspend fun adminBan(deviceId: String, reason: String?): Result<Unit> =
        adminCall { api.adminBan(it, BanRequest(deviceId, reason)) }

    suspend fun adminAlerts(): Result<List<AdminAlertRow>> = adminCall { api.adminAlerts(it).alerts }
    suspend fun adminHideAlert(id: Long): Result<Unit> =
        adminCall { api.adminHideAlert(it, IdRequest(id)) }

}
