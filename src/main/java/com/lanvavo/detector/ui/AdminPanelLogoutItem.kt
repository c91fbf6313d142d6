/*
 * Draws a logout text button as a lazy list item; a click launches the backend repository's logout
 * in the given scope, and no UI state is changed here.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.DetectorApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminPanelLogoutItem(
    private val scope: CoroutineScope,
    private val app: DetectorApp,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Gap that separates the button from the item above.
        Spacer(Modifier.size(16.dp))
        TextButton(onClick = {
            scope.launch {
                app.backendRepository.logout()
            }
        }) { Text("Выйти") }
    }
}
