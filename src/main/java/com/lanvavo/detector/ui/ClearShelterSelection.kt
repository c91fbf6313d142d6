/*
 * Callback that clears the shared shelter selection by writing null into the given state.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.network.ShelterDto

internal class ClearShelterSelection(
    private val selected: MutableState<ShelterDto?>
) : () -> Unit {
    override fun invoke() { selected.value = null }
}
