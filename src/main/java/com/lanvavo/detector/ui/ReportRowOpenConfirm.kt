/*
 * Callback that sets a report row's confirmation flag to true to ask for confirmation.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ReportRowOpenConfirm(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = true
    }
}
