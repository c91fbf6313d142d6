package com.lanvavo.detector.ui

/**
 * Ignores the flag, so a toggle wired to it changes no stored setting.
 */
internal object SettingsScreenCallback2 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
