package com.lanvavo.detector.ui

internal object SettingsScreenCallback10 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
