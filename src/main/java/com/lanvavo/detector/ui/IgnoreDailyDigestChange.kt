/*
 * Handler for a boolean that performs no work when it is invoked.
 */
package com.lanvavo.detector.ui

internal object IgnoreDailyDigestChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { }
}
