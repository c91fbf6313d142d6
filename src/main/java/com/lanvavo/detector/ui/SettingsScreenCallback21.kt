package com.lanvavo.detector.ui

private object SettingsScreenCallback21 : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
