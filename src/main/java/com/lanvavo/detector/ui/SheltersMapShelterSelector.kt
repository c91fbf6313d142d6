package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.network.ShelterDto

/**
 * Stores the given shelter as the selection; composables reading selectedDelegate then recompose.
 */
internal class SheltersMapShelterSelector(
    private val selectedDelegate: MutableState<ShelterDto?>
) : (ShelterDto) -> Unit {
    override fun invoke(p1: ShelterDto) { selectedDelegate.value = p1 }
}
