/*
 * Callback that turns the clear-all confirmation flag off without deleting anything.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ConfirmClearAllDismiss(
    private val confirmClearAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmClearAll.value = false
    }
}
