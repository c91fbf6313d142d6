package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Composable lambda that draws the search icon for the aircraft photo.
 */
internal object AircraftDetailSearchIcon : Lambda<Unit>(2), (Composer, Int) -> Unit {
    /**
     * The body is skipped only when changed masked with 0xb equals 2 and the composer allows
     * skipping. It has no inputs, so reusing the earlier output is always correct.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x0000000b == 2 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    592579924,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AircraftDetailScreenKt.lambda-2.<anonymous> (AircraftDetailScreen.kt:124)",
                )
            }
            // "Фото борта" is the content description for accessibility services, not visible
            // text.
            Icon(Icons.Filled.Search, "Фото борта")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
