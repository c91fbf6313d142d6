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
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.setValue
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
    // Before the preference flows emit, authed is false, so AuthForm is composed at first even for
    // a signed-in user; reporterStatus "none" likewise falls to the default status text.
    val authed by app.prefs.isAccount.collectAsState(initial = false)
    val nick by app.prefs.chatNickname.collectAsState(initial = "")
    val reporterStatus by app.prefs.reporterStatus.collectAsState(initial = "none")

    // Periodically refresh the account while logged in; the effect restarts when the login state changes.
    LaunchedEffect(authed) {
        // When signed out, the effect ends at once, so no polling runs. The loop is cancelled when
        // authed changes or the screen leaves composition, which makes the endless while safe to
        // stop.
        if (!authed) return@LaunchedEffect
        while (true) {
            app.backendRepository.refreshAccount()
            // The account is fetched again every 20 seconds, starting immediately on entry.
            delay(20_000)
        }
    }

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
                // Leaving this branch on sign-out drops LoggedInCard's remembered reason and
                // message, so a later login starts with them empty.
                LoggedInCard(nick, reporterStatus)
            }
        }
    }
}

@Composable
private fun AuthForm(onAuthed: () -> Unit) {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScope()

    var isLogin by remember { mutableStateOf(true) }
    var nickname by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { isLogin = true }) {
                    Text(
                        "Вход",
                        fontWeight = if (isLogin) FontWeight.Bold else FontWeight.Normal,
                        color = if (isLogin) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                TextButton(onClick = { isLogin = false }) {
                    Text(
                        "Регистрация",
                        fontWeight = if (!isLogin) FontWeight.Bold else FontWeight.Normal,
                        color = if (!isLogin) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it },
                label = { Text("Ник") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Пароль") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )

            if (error != null) {
                Spacer(Modifier.size(8.dp))
                Text(error!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.size(12.dp))
            // Submission needs a non-blank nickname and at least 4 password characters. The
            // !loading term also blocks a second request while one is in flight.
            val canSubmit = !loading && nickname.isNotBlank() && password.length >= 4
            Button(
                onClick = {
                    loading = true
                    error = null
                    scope.launch {
                        val res = if (isLogin) {
                            app.backendRepository.login(nickname, password)
                        } else {
                            app.backendRepository.register(nickname, password)
                        }
                        // Fields are cleared only on success. On failure they stay filled so the
                        // user can retry after reading the error.
                        if (res.isSuccess) {
                            onAuthed()
                            nickname = ""
                            password = ""
                        } else {
                            // The fallback text covers exceptions whose message is null.
                            error = res.exceptionOrNull()?.message ?: "Error"
                        }
                        // This runs after both outcomes, so the button always re-enables once the
                        // request returns.
                        loading = false
                    }
                },
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label, so the button keeps its place while it is
                // disabled.
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(if (isLogin) "Войти" else "Зарегистрироваться")
                }
            }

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

    var reason by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var successMsg by remember { mutableStateOf<String?>(null) }

    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Вы вошли как", style = MaterialTheme.typography.labelMedium)
            Text(nickname, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

            Spacer(Modifier.size(12.dp))

            // Only these three exact strings are recognised. "none", an empty value or any unknown
            // status gets the not-activated text.
            val (statusTitle, statusSub) = when (reporterStatus) {
                "approved" -> "✅ Наблюдатель одобрен" to "Вы можете присылать оповещения об угрозе БПЛА."
                "pending" -> "⏳ Заявка на рассмотрении" to "Ожидайте подтверждения администратором."
                "rejected" -> "⛔ Заявка отклонена" to "Можно подать повторно с уточнением."
                else -> "Наблюдатель: не активирован" to "Чтобы присылать оповещения, подайте заявку."
            }
            Text(statusTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(statusSub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

            // The application form is hidden while a request is pending or already approved.
            // Rejected and unrecognised statuses can apply again.
            if (reporterStatus != "approved" && reporterStatus != "pending") {
                Spacer(Modifier.size(12.dp))
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Обоснование заявки (необязательно)") },
                    maxLines = 4,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.size(8.dp))
                Button(
                    enabled = !submitting,
                    onClick = {
                        submitting = true
                        successMsg = null
                        scope.launch {
                            val res = app.backendRepository.applyReporter(reason)
                            // successMsg carries either the confirmation or the failure text, and
                            // both are shown in the primary colour below.
                            successMsg = if (res.isSuccess) "Заявка отправлена. Дождитесь подтверждения."
                            else res.exceptionOrNull()?.message ?: "Ошибка"
                            submitting = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Стать наблюдателем")
                }
            }

            if (successMsg != null) {
                Spacer(Modifier.size(8.dp))
                Text(successMsg!!, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }

            Spacer(Modifier.size(16.dp))
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // This manual refresh runs independently of the 20-second polling loop in
                        // AccountScreen.
                        app.backendRepository.refreshAccount()
                        successMsg = "Данные обновлены"
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Обновить статус") }

            Text(
                "Избранное, выбранный район и «Мой город» восстановятся при входе на другом устройстве.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )

            Spacer(Modifier.size(8.dp))
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Signing out works by overwriting the stored session. The screen returns
                        // to AuthForm only once prefs.isAccount emits false for the new values.
                        app.prefs.saveAccountSession(
                            userId = 0L,
                            role = "authed",
                            nickname = "",
                            token = "",
                            multiDevice = false,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Выйти") }
        }
    }
}
