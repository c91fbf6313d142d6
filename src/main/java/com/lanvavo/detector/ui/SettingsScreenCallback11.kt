package com.lanvavo.detector.ui

internal object SettingsScreenCallback11 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
