package com.lanvavo.detector.ui

internal object SettingsScreenCallback20 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
