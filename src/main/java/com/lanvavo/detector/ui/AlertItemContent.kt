/*
 * Draws one alert card per list index for a lazy list. Opening the card starts a view intent on
 * the alert's link, and sharing it goes to shareAlert.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvavo.detector.network.AlertDto

/** Содержимое одной карточки тревоги. */
class AlertItemContent(
    private val items: List<AlertDto>,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // The index must be within items, or this lookup throws.
        val alert = items[i]
        AlertCard(
            alert = alert,
            onOpen = {
                val link = alert.link
                if (link != null) runCatching {
                    // A null link does nothing. Any exception from startActivity, such as no app
                    // for the URI, is swallowed.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            },
            onShare = { shareAlert(context, alert) },
        )
        // Adds an 8 dp gap after every card.
        Spacer(Modifier.size(8.dp))
    }
}
