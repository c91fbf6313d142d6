package com.lanvavo.detector.ui

internal object SettingsScreenCallback13 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
