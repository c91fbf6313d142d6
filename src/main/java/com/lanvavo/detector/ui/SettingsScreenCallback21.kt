package com.lanvavo.detector.ui

internal object SettingsScreenCallback21 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
