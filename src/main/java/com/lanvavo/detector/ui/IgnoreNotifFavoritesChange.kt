package com.lanvavo.detector.ui

/**
 * Callback that ignores its Boolean.
 */
internal object IgnoreNotifFavoritesChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
