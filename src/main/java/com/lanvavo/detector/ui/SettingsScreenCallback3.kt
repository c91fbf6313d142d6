package com.lanvavo.detector.ui

/**
 * Takes no arguments and does nothing when invoked.
 */
internal object SettingsScreenCallback3 : () -> Unit {
    override fun invoke() { }
}
