/*
 * Takes a boolean and discards it; every invocation has no effect.
 */
package com.lanvavo.detector.ui

internal object IgnoreVibrateCritChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
