package com.lanvavo.detector.ui

private object SettingsScreenCallback4 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
