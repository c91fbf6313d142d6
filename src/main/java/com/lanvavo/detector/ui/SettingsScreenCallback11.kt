package com.lanvavo.detector.ui

private object SettingsScreenCallback11 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
