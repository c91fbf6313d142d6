/*
 * Switches the shared enthSub state to the "list" value when invoked.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class SetEnthSubListAction(
    private val enthSub: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        enthSub.value = "list"
    }
}
