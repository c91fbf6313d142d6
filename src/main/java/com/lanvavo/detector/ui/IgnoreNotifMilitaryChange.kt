/*
 * Ignores the boolean passed in and changes no state when called.
 */
package com.lanvavo.detector.ui

internal object IgnoreNotifMilitaryChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
