package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AdminReporterRow

// Stable list key for reporter rows.
internal object AdminReporterKey : (AdminReporterRow) -> String {
    /**
     * Built from the id only, so id 7 always maps to "rep7".
     */
    override fun invoke(r: AdminReporterRow): String = "rep${r.id}"
}
