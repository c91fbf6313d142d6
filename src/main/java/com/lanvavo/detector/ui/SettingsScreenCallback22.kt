package com.lanvavo.detector.ui

private object SettingsScreenCallback22 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
