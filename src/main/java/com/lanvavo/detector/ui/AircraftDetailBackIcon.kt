package com.lanvavo.detector.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Composable lambda that draws the back arrow icon.
 */
internal object AircraftDetailBackIcon : Lambda<Unit>(2), (Composer, Int) -> Unit {
    /**
     * The body is skipped only when changed masked with 0xb equals 2 and the composer allows
     * skipping. This lambda takes no inputs, so its output never changes between compositions.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x0000000b == 2 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1666436380,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AircraftDetailScreenKt.lambda-1.<anonymous> (AircraftDetailScreen.kt:103)",
                )
            }
            // "Назад" is the content description for accessibility services, not visible text.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
