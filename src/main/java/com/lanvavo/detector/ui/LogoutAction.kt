/*
 * Wraps logout as a plain function object for UI handlers; invoke returns at once and never
 * reports the outcome.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Запускает `app.backendRepository.logout()` под `scope`.
 */
internal class LogoutAction(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
) : () -> Unit {
    override fun invoke() {
        scope.launch { app.backendRepository.logout() }
    }
}
