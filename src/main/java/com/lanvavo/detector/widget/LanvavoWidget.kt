/*
 * Builds a home-screen widget that shows the single most recent detection. provideGlance reads the
 * database once, before composing, and passes that snapshot to Glance's provideContent. The layout
 * shows a title row, then either the detection's identifier, operator and time, or a placeholder
 * line. The shown content changes only when provideGlance runs again.
 */
package com.lanvavo.detector.widget

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.GlanceId
import androidx.glance.action.clickable
import androidx.glance.action.actionStartActivity
import androidx.glance.layout.Alignment
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.lanvavo.detector.DetectorApp
import com.lanvavo.detector.MainActivity
import com.lanvavo.detector.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.firstOrNull

class LanvavoWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The application object must be a DetectorApp; any other Application class makes this
        // cast throw ClassCastException.
        val app = context.applicationContext as DetectorApp
        // Takes only the first emission of the flow returned by observeRecent(1), then its first
        // row; last is null if the flow completes without emitting or that list is empty.
        val last = app.database.detectionDao().observeRecent(1).firstOrNull()?.firstOrNull()
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())

        provideContent {
            GlanceTheme {
                // The click action sits on the outer column that fills the widget, so tapping
                // anywhere opens MainActivity.
                androidx.glance.layout.Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(Color(0xFF1B5E20))
                        .padding(8.dp)
                        .clickable(actionStartActivity<MainActivity>()),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    androidx.glance.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            provider = ImageProvider(R.drawable.ic_aircraft),
                            contentDescription = null,
                            modifier = GlanceModifier.width(24.dp).height(24.dp)
                        )
                        Spacer(GlanceModifier.width(8.dp))
                        Text(
                            "Кабачки",
                            style = TextStyle(color = ColorProvider(Color.White), fontSize = sp(14), fontWeight = FontWeight.Bold)
                        )
                    }
                    Spacer(GlanceModifier.height(4.dp))
                    if (last != null) {
                        // With no callsign, the uppercased icao24 is shown instead, e.g. "abc123"
                        // becomes "ABC123".
                        val cs = last.callsign ?: last.icao24.uppercase()
                        Text(
                            cs,
                            style = TextStyle(color = ColorProvider(Color.White), fontSize = sp(16), fontWeight = FontWeight.Bold)
                        )
                        // detectedAt is passed to Date as epoch milliseconds and formatted as
                        // 24-hour time in the device locale, e.g. "operator • 14:05".
                        Text(
                            "${last.operator} • ${fmt.format(Date(last.detectedAt))}",
                            style = TextStyle(color = ColorProvider(Color(0xFFC8E6C9)), fontSize = sp(11))
                        )
                    } else {
                        Text(
                            "Ничего ещё не замечено",
                            style = TextStyle(color = ColorProvider(Color(0xFFC8E6C9)), fontSize = sp(11))
                        )
                    }
                }
            }
        }
    }
}

/**
 * Glance TextStyle takes a TextUnit, so this builds one in sp from an integer; sp(14) is 14 sp.
 */
private fun sp(value: Int) = TextUnit(value.toFloat(), TextUnitType.Sp)
