package com.lanvavo.detector.ui

import kotlin.jvm.internal.Lambda

/**
 * Callback that ignores all four arguments; arity 4 matches Function4.
 */
internal object IgnoreCityChange : Lambda<Unit>(4), Function4<String, Double, Double, Double, Unit> { override fun invoke(p1: String, p2: Double, p3: Double, p4: Double) = Unit }
