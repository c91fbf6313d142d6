/*
 * Fills an attachment dropdown with two items, each of which clears the shared menu flag and then
 * opens the content picker filtered to images or videos.
 */
package com.lanvavo.detector.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatAttachMenuContent(
    val pickLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val attachMenu: MutableState<Boolean>,
) {
    @Composable
    fun invoke(
        columnScope: ColumnScope,
    ) {
        DropdownMenuItem(
            text = chatPhotoItemText,
            onClick = {
                attachMenu.value = false
                pickLauncher.launch("image/*")
            },
        )
        DropdownMenuItem(
            text = chatVideoItemText,
            onClick = {
                attachMenu.value = false
                pickLauncher.launch("video/*")
            },
        )
    }
}
