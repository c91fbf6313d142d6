/*
 * Takes a string and ignores it, leaving all state unchanged afterwards.
 */
package com.lanvavo.detector.ui

internal object IgnoreTriggerCallsignsChange : (String) -> Unit {
    override fun invoke(text: String) { }
}
