/*
 * Calls onFavOnly with the negation of the flag captured at construction.
 */
package com.lanvavo.detector.ui

internal class ToggleFavOnlyAction(private val onFavOnly: (Boolean) -> Unit, private val favOnly: Boolean) : () -> Unit {
    override fun invoke() = onFavOnly(!favOnly)
}
