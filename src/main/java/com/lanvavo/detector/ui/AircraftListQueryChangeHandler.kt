/*
 * Stores each new query string in the shared MutableState, which makes Compose recompose whatever
 * reads it.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

internal class AircraftListQueryChangeHandler(private val queryState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        queryState.value = it
    }
}
