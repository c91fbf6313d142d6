/*
 * Callback that writes null into the shared detailIcao state each time it runs.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ClearDetailIcao(private val detailIcao: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        detailIcao.value = null
    }
}
