/*
 * Suspends while storing the given on/off flag through the app's prefs.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.DetectorApp

internal suspend fun saveQuietHoursEnabled(app: DetectorApp, enabled: Boolean) {
    app.prefs.setQuietHoursEnabled(enabled)
}
