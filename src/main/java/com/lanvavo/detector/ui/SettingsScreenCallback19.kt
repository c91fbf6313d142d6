package com.lanvavo.detector.ui

private object SettingsScreenCallback19 : (String) -> Unit {
    override fun invoke(text: String) { }
}
