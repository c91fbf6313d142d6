/*
 * Resets the moreScreen state it was built with to null on every invocation.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class ClearMoreScreen31(private val moreScreen: MutableState<MoreDestination?>) :
    () -> Unit {
    override fun invoke() {
        moreScreen.value = null
    }
}
