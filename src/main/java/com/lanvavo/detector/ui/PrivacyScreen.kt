/*
 * Renders a full-screen privacy policy and consent screen in Jetpack Compose. It has a fixed
 * header bar, a scrolling body built from the H and P helpers, and a pinned bar with decline and
 * accept buttons that appears only when consentMode is true. The screen keeps no state of its own
 * apart from the scroll position. What accepting or declining means is left to the caller through
 * onAccept and onDecline, whose defaults do nothing. The body also has a button that asks the
 * system to open the full policy from a web address.
 */
package com.lanvavo.detector.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Политика конфиденциальности и согласие на обработку данных (152-ФЗ).
 *
 * consentMode=true: внизу закреплены кнопки отказа и принятия;
 * false: только просмотр.
 */
@Composable
fun PrivacyScreen(
    consentMode: Boolean = false,
    onAccept: () -> Unit = {},
    onDecline: () -> Unit = {}
) {
    // The context is read here because LocalContext.current can only be read during composition.
    // The click lambda below runs later, outside composition, and uses this captured value.
    val ctx = LocalContext.current
    // The middle Column takes weight(1f), so the header and the consent bar keep their natural
    // height and the policy text gets whatever height is left. This keeps the buttons on screen
    // however long the text grows.
    Column(
        Modifier.fillMaxSize(),
    ) {
        // tonalElevation tints the header surface so it stands apart from the body scrolling under
        // it.
        Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth()) {
            // statusBarsPadding moves the title below the system status bar when the app draws
            // edge to edge.
            Row(
                Modifier.statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This reserves a 48 dp blank slot before the title. Nothing is drawn or clickable
                // in it.
                Spacer(Modifier.size(48.dp))
                // weight(1f) gives the title the rest of the row, so a long title wraps instead of
                // overflowing.
                Text("Политика конфиденциальности",
                    style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            }
        }
        // Текст политики прокручивается; кнопки согласия остаются закреплёнными внизу.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // The section text is written directly into these calls. H draws the numbered section
            // titles and P the paragraphs under them, so changing the policy wording means editing
            // these strings.
            P("Политика подготовлена в соответствии с Федеральным законом № 152-ФЗ " +
              "«О персональных данных» и требованиями RuStore. " +
              "Принимая её, вы даёте согласие на обработку данных, описанную ниже.")
            H("1. Оператор и контакты")
            P("Оператор — разработчик «ПримерСофт». Связь по вопросам данных и реализации прав: Telegram @example_operator " +
              "или раздел «Чат» в приложении.")
            H("2. Какие данные обрабатываются")
            // Each bullet here is its own P call that starts with a bullet character, so every
            // item gets its own line and padding.
            P("• Идентификатор устройства — случайный UUID, генерируется при первом запуске, хранится локально. " +
              "НЕ аппаратный идентификатор (не IMEI/серийный/рекламный), личность не устанавливает.")
            P("• Псевдоним, эмодзи-аватар, цвет — задаются вами добровольно.")
            P("• Сообщения чата и сообщения о наблюдениях БПЛА — отправляете вы сами.")
            P("• Геолокация — ТОЛЬКО локально на устройстве (расстояние/азимут, геозона, «Мой город»). " +
              "На сервер НЕ передаётся.")
            P("• Настройки (регион, единицы, тема, фильтры) — хранятся локально.")
            P("• Аккаунт (по желанию): ник и пароль. Пароль на сервере хранится ТОЛЬКО в виде " +
              "криптографического хэша (scrypt) и в открытом виде никому не доступен.")
            P("• Медиа в чате (по желанию): фото, видео и голосовые, которые вы сами отправляете. " +
              "Камера/микрофон используются только в момент записи по вашему действию.")
            P("• Заявка наблюдателя (по желанию): текст заявки на право присылать оповещения; " +
              "рассматривается администратором.")
            P("• Технические данные соединения (IP запроса) — кратковременно, для работоспособности " +
              "и защиты от злоупотреблений; в профили не объединяются.")
            P("Приложение НЕ собирает ФИО, e-mail, телефон, паспортные/платёжные данные, контакты. " +
              "Геолокация на сервер не передаётся; камера/микрофон — только при отправке вами медиа.")
            H("3. Цели обработки")
            P("Работа чата (вкл. обмен медиа) и идентификации; регистрация/вход по аккаунту; рассмотрение заявок " +
              "наблюдателей; доставка уведомлений и гарантированная доставка тревог; модерация контента — ручная " +
              "и автоматическая (в т.ч. с помощью ИИ-сервиса для фильтрации нарушений); информирование об обновлениях; " +
              "справочная информация о бортах (ИИ-ассистент).")
            H("4. Правовые основания")
            P("Обработка — на основании вашего согласия (ст. 6 152-ФЗ), даваемого при первом запуске. " +
              "Предоставление данных добровольно, согласие можно отозвать в любой момент (раздел 8).")
            H("5. Локализация данных (ст. 18 152-ФЗ)")
            P("Хранение и накопление персональных данных граждан РФ осуществляется в базах данных, " +
              "расположенных на территории Российской Федерации. Сервер размещён в РФ.")
            H("6. Сторонние сервисы")
            // Here several bullets are joined into one string, so they render as a single
            // paragraph that wraps continuously rather than as separate lines.
            P("• OpenSky Network — открытые ADS-B данные. " +
              "• OpenStreetMap — карты. " +
              "• Официальные открытые источники — гражданские оповещения (ретрансляция). " +
              "• ИИ-ассистент — генерация справочных ответов через сервер; персональные данные " +
              "в запрос не включаются. Трансграничная передача не " +
              "осуществляется, рекламные профили не ведутся.")
            H("7. Сроки хранения")
            // These bullets are also joined into one string, so they flow together as one
            // paragraph.
            P("• Сообщения чата и медиа — до 30 дней, затем автоматически удаляются. " +
              "• Пользовательские оповещения — активны до 1 часа; архив оповещений — до 30 дней. " +
              "• Аккаунт и запись об устройстве — до вашего обращения об удалении.")
            H("8. Ваши права")
            P("Вы вправе получать сведения об обработке, требовать уточнения/блокирования/удаления данных, " +
              "отозвать согласие. Очистите данные приложения в настройках Android и/или удалите приложение; " +
              "для удаления данных на сервере обратитесь к оператору (@example_operator).")
            H("9. Разрешения")
            P("Геолокация — расчёты и геозона (локально). Уведомления — оповещения. Фоновые службы — " +
              "отслеживание и тревога. Установка пакетов — авто-обновление. Любое разрешение можно " +
              "отозвать в настройках Android.")
            H("10. Возрастные ограничения")
            P("Приложение не предназначено для лиц младше 13 лет.")
            H("11. Отказ от ответственности")
            P("Данные ADS-B и оповещения носят справочный характер. Приложение не является официальным " +
              "средством оповещения. В ЧС руководствуйтесь указаниями МЧС и региональных властей.")
            // This spacer puts a gap between the last paragraph and the link button.
            Spacer(Modifier.size(12.dp))
            // runCatching swallows any exception from startActivity, such as
            // ActivityNotFoundException when no app can handle the view intent. In that case the
            // tap simply does nothing instead of crashing the screen.
            OutlinedButton(onClick = {
                runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://203.0.113.1:8080/privacy.html"))) }
            }) { Text("Открыть полную версию на сервере", style = MaterialTheme.typography.bodySmall) }
            // This trailing spacer keeps the button off the very end of the scroll area, just
            // above the consent bar or the screen edge.
            Spacer(Modifier.size(16.dp))
        }
        // In view-only mode this block is skipped, so the scrolling body runs down to the bottom
        // of the screen.
        if (consentMode) {
            Surface(tonalElevation = 4.dp, modifier = Modifier.fillMaxWidth()) {
                // Both buttons use weight(1f), so they split the row equally after the 12 dp gap.
                // For example, a 360 dp row with 16 dp padding on each side leaves 328 dp; minus
                // 12 dp that gives 158 dp per button.
                Row(Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Decline is outlined and accept is filled, so accept gets the visual
                    // emphasis. Both callbacks are passed straight through with no confirmation
                    // step.
                    OutlinedButton(onClick = onDecline, modifier = Modifier.weight(1f)) {
                        Text("Не принимаю", style = MaterialTheme.typography.bodySmall)
                    }
                    Button(onClick = onAccept, modifier = Modifier.weight(1f)) {
                        Text("Принимаю", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/**
 * Draws a section heading in bold titleMedium in the theme's primary colour, with 14 dp above and
 * 4 dp below. Combined with P's 2 dp vertical padding, a heading's text sits 16 dp below the
 * previous paragraph and 6 dp above its first paragraph.
 */
@Composable
private fun H(text: String) = Text(text, style = MaterialTheme.typography.titleMedium,
    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
    color = MaterialTheme.colorScheme.primary,
    modifier = Modifier.padding(top = 14.dp, bottom = 4.dp))

// Абзац текста политики.
@Composable
private fun P(text: String) = Text(text, style = MaterialTheme.typography.bodySmall,
    modifier = Modifier.padding(vertical = 2.dp))
