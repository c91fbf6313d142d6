/*
 * A no-argument action whose body is empty, so calling it does nothing.
 */
package com.lanvavo.detector.ui

internal object IgnoreResetOnboarding : () -> Unit {
    override fun invoke() { }
}
