/*
 * Chooses between a spinner, an admin login form and a moderation panel, based on whether the
 * stored account is signed in and whether the server reports its role as "admin". AdminScreen
 * waits for the preference flow, then asks the backend for the account once per change of that
 * flag. AdminLogin signs in, re-reads the role and reports success through onLogged, which
 * switches the screen to the panel. AdminPanel keeps every list and flag in remembered state and
 * hands the same instances to adminPanelReload and to the row helpers, so all of them read and
 * refill shared lists. The support inbox and alert form keep their own state, and relTime turns
 * timestamps into relative Russian labels.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.data.AlertRegions
import com.lanvavo.detector.data.DroneType
import com.lanvavo.detector.network.AdminAccountRow
import com.lanvavo.detector.network.AdminAlertRow
import com.lanvavo.detector.network.AdminReportRow
import com.lanvavo.detector.network.AdminReporterRow
import com.lanvavo.detector.network.SupportItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Панель админа: проверка роли аккаунта, вход администратора и модерация.
 */
@Composable
fun AdminScreen() {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScopeSafe()
    // Reads as null until the preference flow emits its first value; the spinner stays up meanwhile.
    val accountLoggedIn by app.prefs.isAccount.collectAsState<Boolean, Boolean?>(initial = null)
    // Starts true, so the first frames show the spinner instead of flashing the login form before
    // the role is known; every path of the effect below that gets past the null check sets it to
    // false.
    var checking  by remember { mutableStateOf(true) }
    var isAdmin   by remember { mutableStateOf(false) }

    // Keyed on the flag, so the effect is cancelled and rerun whenever the preference value
    // changes, not on every recomposition.
    LaunchedEffect(accountLoggedIn) {
        // The flow has not emitted yet; returning here leaves checking true and the spinner
        // visible.
        if (accountLoggedIn == null) return@LaunchedEffect
        // A signed-out account goes straight to the login form without a network call.
        if (accountLoggedIn == false) { isAdmin = false; checking = false; return@LaunchedEffect }
        // The role must equal "admin" exactly; a failed refresh is treated like a non-admin, so
        // the screen falls back to the login form.
        app.backendRepository.refreshAccount()
            .onSuccess { isAdmin = it.role == "admin" }
            .onFailure { isAdmin = false }
        // Runs after either branch, ending the spinner whether or not the request succeeded.
        checking = false
    }

    Column(Modifier.fillMaxSize()) {
        Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
            Text("🧭 Админ", style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp))
        }

        when {
            // Order matters: checking is tested first, so isAdmin's initial false cannot show the
            // login form while the role is still loading.
            checking -> CenteredBox { CircularProgressIndicator(strokeWidth = 2.dp) }

            // AdminLogin calls this only with true, which flips the when to AdminPanel on the next
            // recomposition.
            !isAdmin -> AdminLogin(onLogged = { isAdmin = it })

            else -> AdminPanel()
        }
    }
}

@Composable
private fun CenteredBox(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        content()
    }
}

@Composable
private fun AdminLogin(onLogged: (Boolean) -> Unit) {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScopeSafe()
    var nick by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.padding(16.dp)) {
        Text("Вход администратора",
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)

        Spacer(Modifier.size(12.dp))
        // Input is cut silently, so pasted text keeps at most 24 characters here and 64 for the
        // password.
        OutlinedTextField(value = nick, onValueChange = { nick = it.take(24) },
            label = { Text("Ник") }, singleLine = true, modifier = Modifier.fillMaxWidth())

        Spacer(Modifier.size(8.dp))
        OutlinedTextField(value = pass, onValueChange = { pass = it.take(64) },
            label = { Text("Пароль") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth())

        error?.let { Spacer(Modifier.size(8.dp)); Text(it, color = MaterialTheme.colorScheme.error) }
        Spacer(Modifier.size(12.dp))

        // busy is set before the coroutine starts, and enabled reads !busy, so the button cannot
        // start a second login while one is running.
        Button(
            onClick = {
                busy = true; error = null
                scope.launch {
                    // The nick is trimmed but the password is sent exactly as typed, spaces
                    // included.
                    val res = app.backendRepository.loginAccount(nick.trim(), pass)
                    res.onFailure {
                        error = it.message ?: "Ошибка входа"
                        busy = false
                        // Leaving early skips the role check and the busy reset at the end, which
                        // is why busy is cleared here as well.
                        return@launch
                    }
                    // Роль проверяется по данным аккаунта с сервера.
                    app.backendRepository.refreshAccount().onSuccess {
                        // A successful login alone is not enough; only a role of exactly "admin"
                        // opens the panel.
                        if (it.role == "admin") onLogged(true)
                        else {
                            // The sign-in succeeded, but the account is not an admin, so logout is
                            // called before the error is shown.
                            app.backendRepository.logout()
                            error = "У вас нет прав админа"
                        }
                    }.onFailure { error = it.message ?: "Ошибка входа" }
                    // Reached after both the success and the failure branch of the role check,
                    // re-enabling the button.
                    busy = false
                }
            },
            enabled = !busy && nick.isNotBlank() && pass.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While busy, a small spinner sits before the label inside the disabled button.
            if (busy) { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp)); Spacer(Modifier.size(8.dp)) }
            Text("Войти")
        }
    }
}

/**
 * Owns all panel state; the lists are snapshot lists, so every helper that adds or removes rows
 * triggers recomposition of the counts and items below.
 */
@Composable
private fun AdminPanel() {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScopeSafe()
    // Shared with the moderation card, where it changes only after the server confirms a mode.
    val autoMod = remember { mutableStateOf(false) }
    // Pending applicants only; approved observers live in the separate list below, and each list
    // gets its own section.
    val reporters = remember { mutableStateListOf<AdminReporterRow>() }     // pending
    val approved  = remember { mutableStateListOf<AdminReporterRow>() }
    val reports   = remember { mutableStateListOf<AdminReportRow>() }
    val alerts    = remember { mutableStateListOf<AdminAlertRow>() }
    val users     = remember { mutableStateListOf<AdminAccountRow>() }
    // Starts null and is passed to reload and to each account card.
    val meId = remember { mutableStateOf<Long?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the initial load once when the panel enters composition; recompositions do
    // not reload.
    LaunchedEffect(Unit) { adminPanelReload(app, autoMod, reporters, approved, reports, alerts, users, meId) }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        // The header receives the same list and state instances as the rows, so whatever it
        // changes shows up in the sections below.
        item { AdminPanelHeader(reporters, autoMod, scope, app, approved, reports, alerts, users, meId, toast) }

        // Keys must be unique across the whole LazyColumn, hence the prefixes. Reporter 7 and
        // account 7 become "rep7" and "user_7" and do not clash.
        itemsIndexed(reporters, { _, r -> AdminReporterKey(r) }) { i, _ -> AdminReporterItem(reporters, scope, app, reporters)(this, i) }

        // Reads approved.size during composition, so the count follows additions and removals in
        // the snapshot list.
        item { Spacer(Modifier.size(10.dp)); Text("Одобренные наблюдатели: ${approved.size}",
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

        // The helper returns a function that is called with the item scope and index, so the row
        // is looked up by its index rather than taken from the lambda's item.
        itemsIndexed(approved, { _, r -> "approved_${r.id}" }) { i, _ -> AdminApprovedItem(approved, scope, app, approved)(this, i) }

        item { Spacer(Modifier.size(10.dp)); Text("👤 Аккаунты: ${users.size}",
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

        // Keys get a "user_" prefix so an account id cannot collide with a reporter or alert id in
        // the same LazyColumn.
        items(users, key = { "user_${it.id}" }) { p ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                AdminAccountCard(p, meId, scope, app, autoMod, reporters, approved, reports, alerts, users)
            }
        }

        // The helper returns an object whose Content is an extension on the item scope; with
        // brings that scope in so Content can be called.
        item { with(AdminPanelReportsHeader(reports)) { Content() } }

        // Report rows get every shared list, so one action on a report can trigger a full reload
        // through them.
        itemsIndexed(reports, { _, r -> AdminPanelReportKey(r) }) { i, _ ->
            AdminReportItem(reports, scope, app, autoMod, reporters, approved, reports, alerts, users, meId)(this, i)
        }

        item { Spacer(Modifier.size(10.dp)); Text("🚨 Оповещения: ${alerts.size}",
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

        // Alert keys use an "alert_" prefix, following the same uniqueness rule as the other
        // sections.
        itemsIndexed(alerts, { _, a -> "alert_${a.id}" }) { i, _ -> AdminAlertItem(alerts, scope, app, alerts)(this, i) }

        // Keyed, so the card keeps its state (the server's note) when the reload adds alert rows
        // above it.
        item(key = "create_alert") {
            Spacer(Modifier.size(8.dp))
            AdminPanelCreateAlertItem(scope, app, autoMod, reporters, approved, reports, alerts, users, meId)
            Spacer(Modifier.size(40.dp))
            // The inbox sits inside the same keyed item, so its loaded list and typed replies also
            // survive rows being inserted above it.
            SupportInboxCard()
        }
        // Last item, below the support inbox.
        item { with(AdminPanelLogoutItem(scope, app)) { Content() } }
    }
}

/** Карточка режима проверки: ручной или автоматический (ИИ). */
@Composable
internal fun AdminModerationCardContent(autoMod: MutableState<Boolean>, scope: CoroutineScope, app: DetectorApp) {
                // The highlighted chip follows autoMod, which is set to the mode the server
                // returns, not the one tapped; a failed call leaves the selection unchanged.
                Column(Modifier.padding(12.dp)) {
                    Text("⚙️ Режим проверки отчётов",
                        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.size(8.dp))
                    Row(Modifier.horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically) {
                        FilterChip(selected = !autoMod.value, onClick = {
                            scope.launch { app.backendRepository.adminSetModeration(false)
                                .onSuccess { autoMod.value = it } }
                        }, label = { Text("👮 Ручной") })
                        Spacer(Modifier.size(6.dp))
                        FilterChip(selected = autoMod.value, onClick = {
                            scope.launch { app.backendRepository.adminSetModeration(true)
                                .onSuccess { autoMod.value = it } }
                        }, label = { Text("🤖 Автоматический") })
                    }
                }
}

/**
 * Keeps its own list, loading flag and error, independent of the panel's reload.
 */
@Composable
private fun SupportInboxCard() {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScopeSafe()
    val items = remember { mutableStateOf<List<SupportItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Each reload replaces the list only on success; loading is cleared either way, and it is
    // never set back to true, so old items stay visible during later refreshes.
    fun reload() {
        scope.launch {
            app.backendRepository.adminSupport().onSuccess { items.value = it }
            loading.value = false
        }
    }
    LaunchedEffect(Unit) { reload() }
    Card(colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceVariant
    )) {
        Column(Modifier.padding(12.dp)) {
            // Counts every item whose status is exactly "open", including those beyond the 50 rows
            // that are rendered below.
            val openCount = items.value.count { it.status == "open" }
            Text("🛟 Техподдержка ($openCount открытых)",
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            when {
                loading.value -> Text("Загрузка…", style = MaterialTheme.typography.bodySmall)
                items.value.isEmpty() -> Text("Обращений нет",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> items.value.take(50).forEach { si ->
                    Spacer(Modifier.size(6.dp))
                    Surface(modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.small, tonalElevation = 1.dp) {
                        Column(Modifier.padding(8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                // Any status other than "open" is drawn with the checkmark.
                                Text(if (si.status == "open") "🟡" else "✅",
                                    style = MaterialTheme.typography.labelSmall)
                                Text(si.nickname.orEmpty(), fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.labelMedium)
                                Text(si.contact.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.weight(1f))
                                Text(relTime(si.ts),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            Text(si.text, style = MaterialTheme.typography.bodySmall)
                            // The draft is remembered per ticket id and seeded from the existing
                            // admin reply; since the rows come from a plain forEach, the key
                            // prevents a draft from moving to another ticket when the list order
                            // shifts.
                            var reply by remember(si.id) { mutableStateOf(si.adminReply ?: "") }
                            OutlinedTextField(value = reply, onValueChange = { reply = it },
                                label = { Text("Ответ") }, modifier = Modifier.fillMaxWidth())
                            Spacer(Modifier.size(4.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Button(onClick = {
                                    scope.launch {
                                        // A failed reply is shown under the title; the list is
                                        // reloaded either way.
                                        error.value = app.backendRepository.adminSupportReply(
                                            si.id, reply.trim(), "close").exceptionOrNull()?.message
                                        // exceptionOrNull is null on success, so a successful
                                        // reply also clears an earlier error.
                                        reload()
                                    }
                                }) { Text("Ответить и закрыть") }
                                // Same call as above, but passes the action "reply" instead of
                                // "close".
                                TextButton(onClick = {
                                    scope.launch {
                                        error.value = app.backendRepository.adminSupportReply(
                                            si.id, reply.trim(), "reply").exceptionOrNull()?.message
                                        reload()
                                    }
                                }) { Text("Только ответ") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects region, drone type, severity, title and body, then sends them in one request; onCreated
 * lets the caller react to a published alert.
 */
@Composable
internal fun CreateAlertCard(onCreated: () -> Unit) {
    val app = DetectorApp.instance
    val scope = rememberCoroutineScopeSafe()
    // Defaults to the first picker entry whose id is not "all"; if there is none, the literal "РФ"
    // is used. The region is kept and sent as its title, not its id.
    var region by remember { mutableStateOf(AlertRegions.PICKER.firstOrNull { it.id != "all" }?.title ?: "РФ") }
    var menu by remember { mutableStateOf(false) }
    var dtype by remember { mutableStateOf("unknown") }
    var severity by remember { mutableStateOf("warning") }
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }

    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            Text("📣 Выпустить оповещение", fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            Box {
                AssistChip(onClick = { menu = true }, label = { Text(region) })
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    AlertRegions.PICKER.forEach { r ->
                        DropdownMenuItem(text = { Text(r.title) },
                            onClick = { region = r.title; menu = false })
                    }
                }
            }
            Spacer(Modifier.size(6.dp))
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // Chips compare by id, so the initial "unknown" is highlighted only if some
                // DroneType has that id.
                DroneType.entries.forEach { dt ->
                    FilterChip(selected = dtype == dt.id, onClick = { dtype = dt.id },
                        label = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) { DroneTypeLabel(dt) }
                    })
                    Spacer(Modifier.size(6.dp))
                }
            }
            Spacer(Modifier.size(6.dp))
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // Each pair maps the value sent to the server to its chip label; "warning" is
                // preselected.
                listOf("warning" to "Внимание", "critical" to "Тревога", "clear" to "Отбой", "info" to "Инфо")
                    .forEach { (v, l) ->
                        FilterChip(selected = severity == v, onClick = { severity = v },
                            label = { Text(l) })
                        Spacer(Modifier.size(6.dp))
                    }
            }
            Spacer(Modifier.size(6.dp))
            OutlinedTextField(value = title, onValueChange = { title = it },
                label = { Text("Заголовок") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.size(6.dp))
            OutlinedTextField(value = body, onValueChange = { body = it },
                label = { Text("Текст (для дронов Шахед — «Куда летит дрон и вектор удара»)") },
                modifier = Modifier.fillMaxWidth(), minLines = 2, maxLines = 4)
            Spacer(Modifier.size(8.dp))
            // Only the title is required; an empty body is allowed and is sent trimmed.
            Button(
                onClick = {
                    scope.launch {
                        // These flags are set inside the coroutine, so the button's disabled state
                        // starts once the coroutine begins running.
                        busy = true; msg = null
                        // On success the server's note is shown, or "Опубликовано" if it is blank;
                        // title and body are cleared, while region, type and severity are kept for
                        // the next alert.
                        app.backendRepository.adminCreateAlert(
                            title = title.trim(), body = body.trim(), region = region,
                            severity = severity, type = dtype
                        ).onSuccess { msg = it.note.ifBlank { "Опубликовано" }; title = ""; body = ""; onCreated() }
                            .onFailure { msg = it.message }
                        // Runs after either outcome, so a failed request re-enables the button
                        // with the error left in msg.
                        busy = false
                    }
                },
                enabled = !busy && title.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (busy) { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp)); Spacer(Modifier.size(8.dp)) }
                Text("Разослать")
            }
            // Success notes and error messages share this line and the primary color; on failure
            // the message can be null, and then nothing is shown.
            msg?.let { Spacer(Modifier.size(4.dp)); Text(it, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary) }
        }
    }
}

@Composable
private fun DroneTypeLabel(dt: DroneType) = Text("${dt.emoji} ${dt.title}")

// ─── Хелперы ──────────────────────────────────────────────────────────────────

internal fun reporterLabel(status: String) = when (status) {
    "pending"  -> "заявка на рассмотрении"
    "approved" -> "наблюдатель ✅"
    "rejected" -> "отклонён"
    else       -> "обычный"
}

/**
 * Uses floor division at each step. For a timestamp 90 minutes old, diff is 5,400,000 ms, which
 * gives min 90, then h 1, so the result is "1 ч назад"; 47 hours gives "1 дн назад".
 */
internal fun relTime(ts: Long): String {
    // Zero or negative timestamps count as missing and show a dash.
    if (ts <= 0) return "—"
    val diff = System.currentTimeMillis() - ts
    // A future timestamp makes diff negative and also falls into this branch.
    if (diff < 60_000) return "только что"
    val min = diff / 60_000
    if (min < 60) return "$min мин назад"
    val h = min / 60
    if (h < 24) return "$h ч назад"
    return "${h / 24} дн назад"
}

/**
 * A plain alias for rememberCoroutineScope, so each caller gets a scope that is cancelled when it
 * leaves composition.
 */
@Composable
private fun rememberCoroutineScopeSafe() = androidx.compose.runtime.rememberCoroutineScope()
