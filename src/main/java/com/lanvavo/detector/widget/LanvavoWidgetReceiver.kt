/*
 * Links this app-widget receiver to LanvavoWidget, the widget that Glance renders.
 */
package com.lanvavo.detector.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class LanvavoWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = LanvavoWidget()
}
