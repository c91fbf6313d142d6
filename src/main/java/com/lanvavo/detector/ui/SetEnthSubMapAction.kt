/*
 * Switches the shared enthSub state to the "map" value when invoked.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class SetEnthSubMapAction(
    private val enthSub: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        enthSub.value = "map"
    }
}
