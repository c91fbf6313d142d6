package com.lanvavo.detector.ui

/**
 * Takes no arguments and does nothing when invoked.
 */
private object SettingsScreenCallback3 : () -> Unit {
    override fun invoke() { }
}
