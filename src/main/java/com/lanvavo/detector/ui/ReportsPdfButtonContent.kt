/*
 * Composable content for the PDF button: an icon, an 8 dp gap and a label that reads the working
 * state, so the label recomposes when that state changes.
 */
package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ReportsPdfButtonContent(working: MutableState<Boolean>) {
    Icon(Icons.Filled.Send, contentDescription = null)
    Spacer(Modifier.size(8.dp))
    // Shows an ellipsis while an export runs, otherwise the PDF label.
    Text(if (working.value) "…" else "PDF")
}
