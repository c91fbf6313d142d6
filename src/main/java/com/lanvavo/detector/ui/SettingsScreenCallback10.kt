package com.lanvavo.detector.ui

private object SettingsScreenCallback10 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
