/*
 * Accepts a boolean and discards it; each call does nothing.
 */
package com.lanvavo.detector.ui

internal object IgnoreAlarmOnCritInRadiusChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
