/*
 * Boolean callback with an empty body; every invocation is a no-op.
 */
package com.lanvavo.detector.ui

internal object IgnoreNotifCriticalChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
