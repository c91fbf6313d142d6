package com.lanvavo.detector.ui

/**
 * Callback that ignores its Boolean.
 */
internal object IgnoreNotifForegroundChange : (Boolean) -> Unit { override fun invoke(value: Boolean) = Unit }
