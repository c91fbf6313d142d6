package com.lanvavo.detector.ui

private object SettingsScreenCallback17 : (String) -> Unit {
    override fun invoke(text: String) { }
}
