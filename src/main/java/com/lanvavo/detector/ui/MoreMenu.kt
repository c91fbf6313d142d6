package com.lanvavo.detector.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Заголовок пункта «Ещё» — тот же, что у его экрана. */
fun MoreDestination.title(): String = when (this) {
    MoreDestination.Account -> "Аккаунт"
    MoreDestination.Events -> "События"
    MoreDestination.Reports -> "Отчёты и статистика"
    MoreDestination.Departures -> "Аэродромы вылета"
    MoreDestination.Settings -> "Настройки"
    MoreDestination.Help -> "Поддержать проект"
    MoreDestination.Privacy -> "Политика конфиденциальности"
    MoreDestination.WhatsNew -> "Что нового"
    MoreDestination.Support -> "Техподдержка"
    MoreDestination.Shelters -> "Карта бомбоубежищ"
    MoreDestination.Admin -> "Админ-панель"
}

/** Меню раздела «Ещё»: все экраны MoreDestination. */
@Composable
fun MoreMenu(onSelect: (MoreDestination) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(MoreDestination.entries) { d ->
            ListItem(headlineContent = { Text(d.title()) }, modifier = Modifier.clickable { onSelect(d) })
            HorizontalDivider()
        }
    }
}

/** Экран раздела «Ещё»: строка с кнопкой «назад» и заголовком, под ней содержимое. */
@Composable
fun MoreSubScreen(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        content()
    }
}
