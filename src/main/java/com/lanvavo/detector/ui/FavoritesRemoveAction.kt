/*
 * Wraps a removal callback and one fixed string; calling it forwards that string.
 */
package com.lanvavo.detector.ui

internal class FavoritesRemoveAction(private val onRemove: (String) -> Unit, private val hex: String) : () -> Unit {
    override fun invoke() {
        onRemove(hex)
    }
}
