/*
 * Boolean handler with an empty body; the value is simply dropped.
 */
package com.lanvavo.detector.ui

internal object IgnoreTtsChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
