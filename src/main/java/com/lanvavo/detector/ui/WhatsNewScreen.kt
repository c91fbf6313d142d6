/*
 * Renders a fixed, scrollable "What's New" page with a bold version heading, a muted subtitle, one
 * bulleted line per changelog entry and a small credits line. All text is hardcoded and there is
 * no state or callback, so the screen only has to be placed inside a Material theme. Colors and
 * type styles are read from MaterialTheme, so it follows the app's color scheme.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Changelog lines shown on the "What's New" screen.
private val CHANGELOG_2_0 = listOf(
    "🎨 Темы: Система / Светлая / Тёмная",
    "📏 Единицы высоты (футы/метры) и скорости (км/ч / узлы / mph)",
    "🗺 Слои карты: стандарт / топо / Wikimedia",
    "🔍/➖ Кнопки зума на карте",
    "🏠 Кнопка «Мой город» на карте",
    "🖥 Иммерсивный режим карты",
    "🎯 Авто-центр карты на новом критическом борте",
    "✈ Скрытие гражданских бортов (declutter)",
    "⇅ Сортировка списка: новизна / угроза / высота / скорость / расстояние",
    "★ Фильтр «только избранное»",
    "📌 Закрепление бортов наверху списка",
    "📊 Статистика за сессию на карте",
    "🧭 Азимут и дистанция до борта от вашего GPS",
    "📋 Копирование ICAO и координат",
    "📤 «Поделиться приложением»",
    "✨ Экран «Что нового»",
    "📳 Вибрация на критические события",
    "📖 Онбординг при первом запуске",
    "🥒 ИИ-эксперт «Кабачкович» на экране борта",
    "🔔 Гибкие настройки уведомлений",
)

@Composable
fun WhatsNewScreen() {
    // verticalScroll comes before padding, so the 16dp inset sits inside the scrolled content and
    // moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Версия 2.3.6",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        // onSurfaceVariant shows the subtitle in a quieter color than the heading.
        Text(
            text = "Большое обновление: внешний вид, карта, список и аналитика",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // The spacing is 16dp between the header and the list, then 24dp before and after the
        // credits.
        Spacer(Modifier.size(16.dp))
        // Each entry gets a bullet and two spaces, and the 3dp vertical padding on each row puts
        // 6dp between neighbouring lines.
        CHANGELOG_2_0.forEach { line ->
            Text(
                text = "•  $line",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 3.dp)
            )
        }
        Spacer(Modifier.size(24.dp))
        Text(
            text = "Разработчик: ДемоСтудия • Авторы: Альфа и Бета",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // This trailing gap keeps the credits off the bottom edge when scrolled to the end.
        Spacer(Modifier.size(24.dp))
    }
}
