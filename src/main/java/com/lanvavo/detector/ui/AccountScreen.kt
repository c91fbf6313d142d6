/*
 * Renders the account tab: it reads the login flag, nickname and reporter status from app.prefs as
 * Compose state and shows either a login/registration form or a card for the signed-in account.
 * While logged in, an effect keyed on that flag calls refreshAccount every 20 seconds, and it is
 * cancelled and restarted whenever the flag changes. AuthForm and LoggedInCard keep their own
 * remembered state holders and pass them into builder functions that produce the button and field
 * handlers. Those handlers write to the holders, and the composables read them back on the next
 * recomposition. Which branch is shown depends only on the value prefs.isAccount emits.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AccountScreen(onAuthed: () -> Unit = {}) {
    val app = DetectorApp.instance
    // The initial value applies until the flow first emits. On the first frame even a logged-in
    // user sees AuthForm until isAccount emits true.
    val authed by app.prefs.isAccount.collectAsState(initial = false)
    val nick by app.prefs.chatNickname.collectAsState(initial = "")
    // The initial "none" matches no case in LoggedInCard's when and falls into its else branch. A
    // not-yet-loaded status therefore renders as not activated and shows the application form.
    val reporterStatus by app.prefs.reporterStatus.collectAsState(initial = "none")

    // Periodically refresh the account while logged in; the effect restarts when the login state changes.
    LaunchedEffect(authed) {
        // Because the effect is keyed on authed, logging in starts a fresh effect that refreshes
        // at once, before the first delay. Logging out leaves no loop running.
        if (!authed) return@LaunchedEffect
        // The loop has no exit. It ends only when the coroutine is cancelled, either because
        // authed changes or the screen leaves composition, and delay is the cancellation point.
        while (true) {
            app.backendRepository.refreshAccount()
            // 20_000 ms is waited after each refresh returns, so the actual period is 20 s plus
            // however long refreshAccount takes.
            delay(20_000)
        }
    }

    // The whole screen scrolls, so the form and card stay reachable when the keyboard or a small
    // display cuts the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth()) {
            Text(
                "Аккаунт",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            )
        }

        Column(modifier = Modifier.padding(16.dp)) {
            if (!authed) {
                AuthForm(onAuthed = onAuthed)
            } else {
                LoggedInCard(nick, reporterStatus)
            }
        }
    }
}

@Composable
private fun AuthForm(onAuthed: () -> Unit) {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScope()

    // These holders survive recomposition but not AuthForm leaving composition. After a logout the
    // form starts again empty and in login mode.
    val isLogin = remember { mutableStateOf(true) }
    val nickname = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both tab buttons receive the same isLogin holder. Whichever matches
                // isLogin.value is drawn bold in the primary colour.
                TextButton(onClick = AuthFormSetLoginTrue(isLogin)) {
                    Text(
                        "Вход",
                        fontWeight = if (isLogin.value) FontWeight.Bold else FontWeight.Normal,
                        color = if (isLogin.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                TextButton(onClick = AuthFormSetLoginFalse(isLogin)) {
                    Text(
                        "Регистрация",
                        fontWeight = if (!isLogin.value) FontWeight.Bold else FontWeight.Normal,
                        color = if (!isLogin.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = nickname.value,
                onValueChange = AuthFormNickLimit(nickname),
                label = { Text("Ник") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = password.value,
                onValueChange = AuthFormPassLimit(password),
                label = { Text("Пароль") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )

            // The !! on the error text relies on this null check made in the same composition.
            if (error.value != null) {
                Spacer(Modifier.size(8.dp))
                Text(error.value!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.size(12.dp))
            // A blank nickname such as "  " disables the button, and so does the 3-character
            // password "abc", while "abcd" with a nickname enables it. The button also stays
            // disabled while loading is true.
            val canSubmit = !loading.value && nickname.value.isNotBlank() && password.value.length >= 4
            Button(
                onClick = AuthFormSubmitAction(scope, loading, error, app, isLogin, nickname, password, onAuthed),
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) { AuthFormSubmitContent(loading, isLogin)(this) }

            Spacer(Modifier.size(8.dp))
            Text(
                "Пароль хранится на сервере только в виде криптографического хэша.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun LoggedInCard(nickname: String, reporterStatus: String) {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScope()

    // successMsg is shared by the application, refresh and settings buttons, so it shows the
    // message of whichever action last set it.
    val reason = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val successMsg = remember { mutableStateOf<String?>(null) }

    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Вы вошли как", style = MaterialTheme.typography.labelMedium)
            Text(nickname, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

            Spacer(Modifier.size(12.dp))

            // Any status other than the three listed strings, including "none", gets the
            // not-activated texts.
            val (statusTitle, statusSub) = when (reporterStatus) {
                "approved" -> "✅ Наблюдатель одобрен" to "Вы можете присылать оповещения об угрозе БПЛА."
                "pending" -> "⏳ Заявка на рассмотрении" to "Ожидайте подтверждения администратором."
                "rejected" -> "⛔ Заявка отклонена" to "Можно подать повторно с уточнением."
                else -> "Наблюдатель: не активирован" to "Чтобы присылать оповещения, подайте заявку."
            }
            Text(statusTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(statusSub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

            // The application form appears for "rejected" and every unlisted status, so a rejected
            // user can apply again.
            if (reporterStatus != "approved" && reporterStatus != "pending") {
                Spacer(Modifier.size(12.dp))
                OutlinedTextField(
                    value = reason.value,
                    onValueChange = LoggedInCardNoteLimit(reason),
                    label = { Text("Обоснование заявки (необязательно)") },
                    maxLines = 4,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.size(8.dp))
                // Disabled while submitting is true, which the submit action receives along with
                // reason and successMsg.
                Button(
                    enabled = !submitting.value,
                    // The message carries either the confirmation or the failure text, and both
                    // are shown in the primary colour below.
                    onClick = SubmitReporterApplication(scope, submitting, successMsg, app, reason),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Стать наблюдателем")
                }
            }

            if (successMsg.value != null) {
                Spacer(Modifier.size(8.dp))
                Text(successMsg.value!!, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }

            Spacer(Modifier.size(16.dp))
            OutlinedButton(
                onClick = {
                    scope.launch {
                        app.backendRepository.refreshAccount()
                        // The message is written only after refreshAccount returns. The fresh data
                        // itself reaches the screen through the prefs flows collected in
                        // AccountScreen.
                        successMsg.value = "Данные обновлены"
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Обновить статус") }
            // The action gets successMsg so its result appears in the same message line as the
            // other buttons.
            OutlinedButton(onClick = ApplySettingsAction(scope, app, successMsg), modifier = Modifier.fillMaxWidth()) {
                Text("Сохранить настройки в аккаунт")
            }

            // This note describes what the save button above stores for the account.
            Text(
                "Избранное, выбранный район и «Мой город» восстановятся при входе на другом устройстве.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )

            Spacer(Modifier.size(8.dp))
            OutlinedButton(
                // Signing out clears the stored session. The screen returns to AuthForm once
                // prefs.isAccount emits false.
                onClick = LogoutAction(scope, app),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Выйти") }
        }
    }
}
