package com.lanvavo.detector.ui

import kotlin.jvm.internal.Lambda

/**
 * Callback that ignores its Boolean; arity 1 matches Function1.
 */
internal object IgnoreNotifFavoritesChange : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) = Unit
}
