package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.network.DonationsResponse

/**
 * «Поддержать проект»: цель сбора и сколько собрано (api/donations).
 */
@Composable
fun HelpScreen() {
    val app = DetectorApp.instance
    var donations by remember { mutableStateOf<DonationsResponse?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        app.backendRepository.loadDonations()
            .onSuccess { donations = it }
            .onFailure { failed = true }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Детектор работает на собственном сервере. Если приложение вам помогает — поддержите его работу.",
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.size(16.dp))
        val d = donations
        when {
            d != null -> Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                Column(Modifier.padding(16.dp).fillMaxWidth()) {
                    Text(d.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    if (d.note.isNotBlank()) Text(d.note, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.size(12.dp))
                    LinearProgressIndicator(progress = { d.percent / 100f }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.size(8.dp))
                    Text("Собрано ${d.raised} из ${d.goal} ${d.currency} (${d.percent}%)", style = MaterialTheme.typography.bodyMedium)
                }
            }
            failed -> Text("Не удалось загрузить данные сбора — проверьте сеть.", color = MaterialTheme.colorScheme.error)
            else -> CircularProgressIndicator()
        }
    }
}
