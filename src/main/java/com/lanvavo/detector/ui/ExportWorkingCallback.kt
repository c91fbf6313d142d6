/*
 * Exposes the working state as a plain (Boolean) -> Unit setter for export.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ExportWorkingCallback(
    private val working: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        working.value = v
    }
}
