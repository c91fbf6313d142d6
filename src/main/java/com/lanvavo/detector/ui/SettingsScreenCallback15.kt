package com.lanvavo.detector.ui

internal object SettingsScreenCallback15 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
