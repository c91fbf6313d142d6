package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Composable lambda that draws the share icon.
 */
internal object AircraftDetailShareIcon : Lambda<Unit>(2), (Composer, Int) -> Unit {
    /**
     * The body is skipped only when changed masked with 0xb equals 2 and the composer allows
     * skipping. It has no inputs, so the drawn icon is fixed.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x0000000b == 2 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    453794517,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AircraftDetailScreenKt.lambda-3.<anonymous> (AircraftDetailScreen.kt:141)",
                )
            }
            // "Поделиться" is the content description for accessibility services, not visible
            // text.
            Icon(Icons.Filled.Share, "Поделиться")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
