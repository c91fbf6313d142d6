/*
 * Runs the row's delete callback, then clears the confirmation flag, so the flag stays set until
 * onDelete returns.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ReportRowDeleteConfirmed(
    private val onDelete: () -> Unit,
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onDelete()
        confirm.value = false
    }
}
