/*
 * Dismisses the snackbar by setting its shared message state to null. It can be passed directly as
 * a callback.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

/** Закрыть информационную плашку. */
class ClearSnackbar(private val snackbar: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        snackbar.value = null
    }
}
