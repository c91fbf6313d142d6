/*
 * Takes a boolean argument and returns without any effect or state change.
 */
package com.lanvavo.detector.ui

internal object IgnoreAlarmOnDroneCityChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
