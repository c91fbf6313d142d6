package com.lanvavo.detector.data

/** Регион тревог: id и название для экрана выбора. */
data class AlertRegion(val id: String, val title: String)
