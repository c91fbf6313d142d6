/*
 * A shared zero-argument callback that does nothing when invoked.
 */
package com.lanvavo.detector.ui

internal object AccountScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
