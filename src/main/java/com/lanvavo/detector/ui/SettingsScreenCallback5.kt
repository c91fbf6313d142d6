package com.lanvavo.detector.ui

internal object SettingsScreenCallback5 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
