package com.lanvavo.detector.ui

private object SettingsScreenCallback23 : () -> Unit {
    override fun invoke() { }
}
