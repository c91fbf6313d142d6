/*
 * Takes a boolean and does nothing with it on any call.
 */
package com.lanvavo.detector.ui

internal object IgnoreNotifDroneChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
