/*
 * A no-argument callback that performs no work when it is invoked.
 */
package com.lanvavo.detector.ui

internal object IgnoreToggleBroadcast : () -> Unit {
    override fun invoke() { }
}
