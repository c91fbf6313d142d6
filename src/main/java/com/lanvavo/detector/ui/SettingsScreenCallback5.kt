package com.lanvavo.detector.ui

private object SettingsScreenCallback5 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
