package com.lanvavo.detector.ui

import com.lanvavo.detector.data.DetectionEntity

/**
 * Группа событий за один день.
 *
 * @property dateLabel заголовок даты
 * @property items события этого дня
 */
data class DayGroup(val dateLabel: String, val items: List<DetectionEntity>)
