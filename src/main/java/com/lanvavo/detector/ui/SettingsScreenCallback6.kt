package com.lanvavo.detector.ui

private object SettingsScreenCallback6 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
