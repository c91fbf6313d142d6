/*
 * Boolean handler that drops its argument and returns with no effect.
 */
package com.lanvavo.detector.ui

internal object IgnoreShowCivilianChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
