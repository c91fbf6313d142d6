package com.lanvavo.detector.ui

/**
 * Ignores the text, so nothing typed through it is kept.
 */
internal object SettingsScreenCallback12 : (String) -> Unit {
    override fun invoke(text: String) { }
}
