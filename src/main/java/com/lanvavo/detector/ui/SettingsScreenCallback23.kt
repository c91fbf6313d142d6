package com.lanvavo.detector.ui

internal object SettingsScreenCallback23 : () -> Unit {
    override fun invoke() { }
}
