package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminReportRow

// Lazy-list key for a reported message row.
object AdminPanelReportKey : (AdminReportRow) -> Any {
    /**
     * Row id 5 gives key "msg5". Lazy-list keys must be unique, so ids must not repeat.
     */
    override fun invoke(it: AdminReportRow): Any = "msg${it.id}"
}
