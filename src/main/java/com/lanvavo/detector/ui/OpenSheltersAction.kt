/*
 * Switches the root tab to More and sets the More section's destination to shelters, both by
 * writing shared Compose state.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

/** Открывает раздел «Ещё» на экране укрытий. */
internal class OpenSheltersAction(
    private val tab: MutableState<RootTab>,
    private val moreScreen: MutableState<MoreDestination>,
) : () -> Unit {
    override fun invoke() {
        tab.value = RootTab.More
        moreScreen.value = MoreDestination.Shelters
    }
}
