package com.lanvavo.detector.ui

import android.content.Context
import com.lanvavo.detector.network.ShelterDto
import kotlin.jvm.internal.Lambda

/**
 * Holds context and shelter so openRoute runs later with them.
 */
internal class OpenRouteAction(
    private val context: Context,
    private val shelter: ShelterDto
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() { openRoute(context, shelter) }
}
