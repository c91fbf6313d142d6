package com.lanvavo.detector.ui

private object SettingsScreenCallback15 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
