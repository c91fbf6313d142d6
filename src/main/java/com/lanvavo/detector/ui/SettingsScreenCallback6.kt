package com.lanvavo.detector.ui

internal object SettingsScreenCallback6 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
