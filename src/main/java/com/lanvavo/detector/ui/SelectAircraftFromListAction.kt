package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.viewmodel.DetectorViewModel

internal class SelectAircraftFromListAction(
    private val viewModel: DetectorViewModel,
    private val detailIcao: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(icao: String) {
        // Same steps as SelectAircraftAction: ViewModel selection first, then local detailIcao.
        viewModel.selectAircraft(icao)
        detailIcao.value = icao
    }
}
