/*
 * Writes each received Boolean to the favorites-notification preference, launching a coroutine on
 * the given lifecycle scope.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope

import com.lanvavo.detector.DetectorApp

import kotlinx.coroutines.launch

internal class NotifFavoritesToggle(private val scope: LifecycleCoroutineScope, private val app: DetectorApp) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    // Invoke does not wait for this write; cancelling the lifecycle scope stops a pending one.
    scope.launch { app.prefs.setNotifFavorites(enabled) }
  }
}
