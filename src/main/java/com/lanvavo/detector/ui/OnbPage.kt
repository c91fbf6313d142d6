package com.lanvavo.detector.ui

/**
 * Страница онбординга.
 *
 * @property emoji иллюстрация (эмодзи)
 * @property title заголовок страницы
 * @property body текст страницы
 */
data class OnbPage(val emoji: String, val title: String, val body: String)
