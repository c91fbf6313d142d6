package com.lanvavo.detector.ui

internal object SettingsScreenCallback18 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
