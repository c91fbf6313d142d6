/*
 * Accepts a boolean and returns at once without any side effects.
 */
package com.lanvavo.detector.ui

internal object IgnoreTtsRadioChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
