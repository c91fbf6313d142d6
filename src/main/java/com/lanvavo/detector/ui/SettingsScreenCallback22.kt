package com.lanvavo.detector.ui

internal object SettingsScreenCallback22 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
