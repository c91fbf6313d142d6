package com.lanvavo.detector.ui

private object SettingsScreenCallback14 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
