/*
 * Boolean callback that launches app.prefs.setAutoChatPost on the lifecycle scope; invoke returns
 * before that call completes.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class AutoChatPostToggle(private val scope: androidx.lifecycle.LifecycleCoroutineScope, private val app: DetectorApp) : (Boolean) -> Unit {
  override fun invoke(b: Boolean) { scope.launch { app.prefs.setAutoChatPost(b) } }
}
