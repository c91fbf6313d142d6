/*
 * Click handler that launches a coroutine to approve the reporter on the backend, then removes its
 * row from the observed list.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.AdminReporterRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminReporterApproveClick(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
    private val r: AdminReporterRow,
    private val reporters: SnapshotStateList<AdminReporterRow>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            app.backendRepository.adminApproveReporter(r.id)
            // Runs only after the approve call returns, so the row stays listed if that call
            // throws.
            reporters.remove(r)
        }
    }
}
