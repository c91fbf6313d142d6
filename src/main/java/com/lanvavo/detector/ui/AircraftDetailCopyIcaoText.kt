package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Composable button content with the "copy ICAO" label.
 */
internal object AircraftDetailCopyIcaoText : Lambda<Unit>(3), (RowScope, Composer, Int) -> Unit {
    /**
     * This lambda has three parameters, so the skip test uses mask 0x51 against 16. The scope
     * parameter is accepted but never read.
     */
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x00000051 == 16 && composer.skipping)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2077797165,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AircraftDetailScreenKt.lambda-4.<anonymous> (AircraftDetailScreen.kt:194)",
                )
            }
            // The label is fixed, so the body's output never depends on scope or changed.
            Text("Копировать ICAO")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
