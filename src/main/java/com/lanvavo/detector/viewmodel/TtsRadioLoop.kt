/*
 * Reads the current state's region and its first three military aircraft, turns them into a spoken
 * summary, and hands it to the app's TTS. It repeats while the coroutine is active and the
 * preference stays on.
 */
package com.lanvavo.detector.viewmodel

import com.lanvavo.detector.DetectorApp
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * TTS: суфлёр-радио читает короткую сводку по локальной картине неба каждые ~30 с,
 * пока включён.
 */
internal suspend fun DetectorViewModel.runTtsRadioLoop(radioOn: Boolean) {
    if (!radioOn) return
    val app = DetectorApp.instance

    // The preference is re-read before each summary, so turning it off stops the loop after the
    // current 30 s wait, even though radioOn was true at start.
    while (coroutineContext[Job]?.isActive == true && prefs.ttsRadio.first()) {
        val snapshot = _state.value
        val sky = snapshot.aircraftMilitary.take(3)
        val text = buildString {
            append("Сводка по региону ${snapshot.region.title}. ")
            if (sky.isEmpty()) {
                append("Военных бортов не зафиксировано.")
            } else {
                append("Замечено ${sky.size} военных. ")
                sky.forEach { aircraft ->
                    val cs = aircraft.callsign ?: aircraft.icao24.uppercase()
                    append(cs)
                    aircraft.typeProfile?.let { append(", тип ${it.typeName}") }
                    // Feet divided by 100 gives the level, e.g. 35000 ft is read as 350.
                    aircraft.altitudeFeet?.let { append(", эшелон ${it / 100}") }
                    append(". ")
                }
            }
        }
        app.tts.speak(text)
        delay(30_000L)
    }
}
