/*
 * Receives a boolean value and ignores it, leaving all state unchanged.
 */
package com.lanvavo.detector.ui

internal object IgnoreAutoChatPostChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
