package com.lanvavo.detector.ui

import android.content.Context
import com.lanvavo.detector.DetectorApp

/**
 * Local record of the admin's alert edits made while no backend address is set: per alert id, its
 * hidden flag and merged_into, kept in the app's private preferences.
 */
object LocalAlertsDb {
    fun update(id: Long, hidden: Long, mergedInto: Long?) {
        DetectorApp.instance.getSharedPreferences("local_alerts", Context.MODE_PRIVATE).edit()
            .putString(id.toString(), "$hidden:${mergedInto ?: ""}").apply()
    }
}
