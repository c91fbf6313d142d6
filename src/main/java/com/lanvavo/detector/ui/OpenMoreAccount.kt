/*
 * Sets the shared tab state to More and its moreScreen destination to Account in one call.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class OpenMoreAccount(
    private val tab: MutableState<RootTab>,
    private val moreScreen: MutableState<MoreDestination?>,
) :
    () -> Unit {
    override fun invoke() {
        tab.value = RootTab.More
        moreScreen.value = MoreDestination.Account
    }
}
