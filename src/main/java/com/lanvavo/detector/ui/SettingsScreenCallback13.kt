package com.lanvavo.detector.ui

private object SettingsScreenCallback13 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
