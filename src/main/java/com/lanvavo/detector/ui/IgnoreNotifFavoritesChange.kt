package com.lanvavo.detector.ui

/**
 * Callback that ignores its Boolean; arity 1 matches Function1.
 */
internal object IgnoreNotifFavoritesChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
