package com.lanvavo.detector.ui

internal object SettingsScreenCallback16 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
