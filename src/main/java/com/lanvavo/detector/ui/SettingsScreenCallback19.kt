package com.lanvavo.detector.ui

internal object SettingsScreenCallback19 : (String) -> Unit {
    override fun invoke(text: String) { }
}
