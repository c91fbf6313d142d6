/*
 * Callback that cancels a report row's confirmation by setting its flag to false.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ReportRowCancelConfirm(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
    }
}
