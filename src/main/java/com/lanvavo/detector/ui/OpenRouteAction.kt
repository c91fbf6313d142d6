/*
 * Callback that captures a context and a shelter, then passes both to openRoute when invoked.
 */
package com.lanvavo.detector.ui

import android.content.Context
import com.lanvavo.detector.network.ShelterDto

internal class OpenRouteAction(
    private val context: Context,
    private val shelter: ShelterDto
) : () -> Unit {
    override fun invoke() { openRoute(context, shelter) }
}
