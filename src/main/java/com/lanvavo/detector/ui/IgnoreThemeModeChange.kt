/*
 * Receives a string argument and returns without using it at all.
 */
package com.lanvavo.detector.ui

internal object IgnoreThemeModeChange : (String) -> Unit {
    override fun invoke(text: String) { }
}
