/*
 * Handles a pick from the aircraft list by informing the view model and recording the ICAO code in
 * local detail state.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.viewmodel.DetectorViewModel

/** Выбор самолёта: ViewModel + локальная detailIcao. */
internal class SelectAircraftFromListAction(
    private val viewModel: DetectorViewModel,
    private val detailIcao: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(icao: String) {
        viewModel.selectAircraft(icao)
        detailIcao.value = icao
    }
}
