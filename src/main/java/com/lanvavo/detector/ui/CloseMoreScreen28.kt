/*
 * On each call, stores null in the MoreDestination state passed at construction.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class CloseMoreScreen28(private val moreScreenDelegate: MutableState<MoreDestination?>) : () -> Unit {
  override fun invoke() { moreScreenDelegate.value = null }
}
