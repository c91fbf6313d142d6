package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val ONBOARDING_PAGES = listOf(
    OnbPage("🚨", "Тревоги", "Оповещения об угрозе БПЛА по выбранным регионам, со звуком, вибрацией и голосом."),
    OnbPage("🗺", "Карта угроз", "Активные тревоги и бомбоубежища рядом с вами на карте."),
    OnbPage("✈", "Энтузиаст", "Военные и VIP-борта в небе по открытым данным ADS-B: карта, список, карточка борта."),
    OnbPage("💬", "Чат", "Общение по каналам регионов и карточки «моё небо» от других пользователей."),
)

/** Онбординг при первом запуске: страницы по одной, «Пропустить» и «Начать» завершают его. */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = ONBOARDING_PAGES[index]
    val last = index == ONBOARDING_PAGES.lastIndex
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(page.emoji, fontSize = 64.sp)
            Spacer(Modifier.size(16.dp))
            Text(page.title, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.size(8.dp))
            Text(page.body, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
            Spacer(Modifier.size(8.dp))
            Text("${index + 1} / ${ONBOARDING_PAGES.size}", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.size(24.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = onFinish) { Text("Пропустить") }
                Button(onClick = { if (last) onFinish() else index++ }) { Text(if (last) "Начать" else "Далее") }
            }
        }
    }
}
