/*
 * Immutable UI snapshot of alerts, which starts out loading with no error.
 */
package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.network.AlertDto

data class AlertsState(
    val alerts: List<AlertDto> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)
