package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.network.ShelterDto
import kotlin.jvm.internal.Lambda

/**
 * Writing null clears the selection, so readers see no shelter chosen.
 */
internal class ClearShelterSelection(
    private val selectedDelegate: MutableState<ShelterDto?>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() { selectedDelegate.value = null }
}
