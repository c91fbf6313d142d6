package com.lanvavo.detector.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminAlertRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Hides an alert on the backend, then drops it from the local list
internal class HideAlertAction(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val alert: AdminAlertRow,
    private val alerts: SnapshotStateList<AdminAlertRow>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Both steps run in order in one coroutine, so the local removal follows the backend
            // call's return.
            app.backendRepository.adminHideAlert(alert.id)
            alerts.remove(alert)
        }
    }
}
