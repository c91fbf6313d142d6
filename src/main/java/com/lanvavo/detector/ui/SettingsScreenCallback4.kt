package com.lanvavo.detector.ui

internal object SettingsScreenCallback4 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
