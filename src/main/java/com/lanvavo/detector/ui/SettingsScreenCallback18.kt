package com.lanvavo.detector.ui

private object SettingsScreenCallback18 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
