package com.lanvavo.detector.ui

private object SettingsScreenCallback20 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
