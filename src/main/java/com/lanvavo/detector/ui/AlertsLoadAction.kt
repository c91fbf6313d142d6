/*
 * Wraps the view model's load call as a no-argument callback.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.viewmodel.AlertsViewModel

internal class AlertsLoadAction(private val receiver: AlertsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.load()
    }
}
