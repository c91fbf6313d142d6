/*
 * Consumes a boolean argument and does nothing with it on each call.
 */
package com.lanvavo.detector.ui

internal object IgnoreUnitsMetricChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
