package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState

import com.lanvavo.detector.DetectorApp

// Only accounts with the "admin" role get through; any other account is logged out again.
internal suspend fun submitAdminLogin(
    app: DetectorApp,
    nick: MutableState<String>,
    pass: MutableState<String>,
    onLogged: (Boolean) -> Unit,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Only the nick is trimmed; the password is sent exactly as typed.
    val result = app.backendRepository.loginAccount(nick.value.trim(), pass.value)
    result.onSuccess {
        if (it.role == "admin") {
            onLogged(true)
        } else {
            error.value = "Этот аккаунт не администратор"
            app.backendRepository.logout()
        }
    }
    result.onFailure { error.value = "Неверный ник или пароль" }
    // Cleared after either outcome, so the form can be submitted again.
    busy.value = false
}
