/*
 * Submits the form: sets busy and clears the error, then in a coroutine logs in or registers
 * according to the login flag, clears busy, and either calls onAuthed or stores an error message.
 */
package com.lanvavo.detector.ui

import androidx.compose.runtime.MutableState
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthFormSubmitAction(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val app: DetectorApp,
    private val loginState: MutableState<Boolean>,
    private val nickState: MutableState<String>,
    private val passState: MutableState<String>,
    private val onAuthed: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // These are set before launching, so the spinner appears and the old error disappears
        // immediately.
        busyState.value = true
        errorState.value = null
        scope.launch {
            val backendRepository = app.backendRepository
            val result = if (loginState.value) {
                // The nickname is trimmed; the password is sent as typed.
                backendRepository.loginAccount(nickState.value.trim(), passState.value)
            } else {
                backendRepository.registerAccount(nickState.value.trim(), passState.value)
            }
            // Cleared before branching, so busy resets on success and failure alike.
            busyState.value = false
            result.onSuccess {
                onAuthed()
            }.onFailure {
                val error = it.message.orEmpty()
                // Map the HTTP status in the failure message to a user-facing text
                errorState.value = when {
                    error.contains("401") -> "Неверный ник или пароль"
                    // A 400 in login mode falls through to the generic network message.
                    error.contains("400") && !loginState.value -> "Ник занят или пароль слишком короткий"
                    else -> "Не удалось: проверьте сеть"
                }
            }
        }
    }
}
