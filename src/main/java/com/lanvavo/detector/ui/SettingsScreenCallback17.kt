package com.lanvavo.detector.ui

internal object SettingsScreenCallback17 : (String) -> Unit {
    override fun invoke(text: String) { }
}
