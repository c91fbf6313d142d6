package com.lanvavo.detector.ui

private object SettingsScreenCallback16 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
