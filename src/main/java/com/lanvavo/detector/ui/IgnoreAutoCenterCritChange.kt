/*
 * A boolean handler whose body is empty, so changes are dropped.
 */
package com.lanvavo.detector.ui

internal object IgnoreAutoCenterCritChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
