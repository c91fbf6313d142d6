package com.lanvavo.detector.ui

internal object SettingsScreenCallback14 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
