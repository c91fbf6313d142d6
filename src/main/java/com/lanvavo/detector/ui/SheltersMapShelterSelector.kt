package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.network.ShelterDto

/**
 * Stores the given shelter as the selection; composables reading selected then recompose.
 */
internal class SheltersMapShelterSelector(
    private val selected: MutableState<ShelterDto?>
) : (ShelterDto) -> Unit {
    override fun invoke(shelter: ShelterDto) { selected.value = shelter }
}
