package com.lanvavo.detector.ui

import androidx.compose.ui.graphics.Color

/** Описание статуса: цвет, короткая подпись и подробности. */
internal data class StatusStyle(val color: Color, val label: String, val detail: String)
