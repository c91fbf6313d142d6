package com.lanvavo.detector.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Each composable lambda is stored once here, so every call site gets the same object and Compose
 * can compare it by identity to decide whether to skip recomposition.
 */
internal object AdminScreenComposableSingletons {
    @JvmField
    val lambda1: (Composer, Int) -> Unit = composableLambdaInstance(80585628, false, AdminScreenLambda1) as (Composer, Int) -> Unit

    /**
     * Field numbers and wrapped object numbers differ (lambda2 wraps AdminScreenLambda12, lambda10
     * wraps AdminScreenLambda2), so find the body by the object's name, not by matching numbers.
     */
    @JvmField
    val lambda2: (Composer, Int) -> Unit = composableLambdaInstance(-1520828372, false, AdminScreenLambda12) as (Composer, Int) -> Unit

    @JvmField
    val lambda3: (Composer, Int) -> Unit = composableLambdaInstance(1124969467, false, AdminScreenLambda18) as (Composer, Int) -> Unit

    @JvmField
    val lambda4: (Composer, Int) -> Unit = composableLambdaInstance(-447355996, false, AdminScreenLambda19) as (Composer, Int) -> Unit

    /**
     * This entry takes a LazyItemScope, so it can only serve as a lazy list item body. The
     * RowScope entries below serve as row content.
     */
    @JvmField
    val lambda5: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-321045470, false, AdminScreenLambda20) as (LazyItemScope, Composer, Int) -> Unit

    @JvmField
    val lambda6: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(913811321, false, AdminScreenLambda21) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda7: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1782389488, false, AdminScreenLambda22) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda8: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1581045803, false, AdminScreenLambda23) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda9: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(98373737, false, AdminScreenLambda24) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda10: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1322193578, false, AdminScreenLambda2) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda11: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1838663274, false, AdminScreenLambda3) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda12: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1593819359, false, AdminScreenLambda4) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda13: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(798475277, false, AdminScreenLambda5) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda14: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(879402262, false, AdminScreenLambda6) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda15: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1010181179, false, AdminScreenLambda7) as (RowScope, Composer, Int) -> Unit

    /**
     * Key -1179021324 appears again in traceEventStart below. Change both together so trace events
     * line up with this group.
     */
    @JvmField
    val lambda16: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1179021324, false) { scope: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            // The body is skipped only when the changed flags masked with 0x51 equal 16 and the
            // composer allows skipping. skipToGroupEnd keeps the earlier output instead of
            // emitting nothing.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Start and end use the same isTraceInProgress check so they stay paired. The -1
                // means there is no second word of changed flags.
                traceEventStart(
                    -1179021324,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AdminScreenKt.lambda-16.<anonymous> (AdminScreen.kt:270)",
                )
            }
            Text("\u0412\u0435\u0440\u043d\u0443\u0442\u044c")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (RowScope, Composer, Int) -> Unit

    /**
     * Key 362342477 appears again in traceEventStart below. Change both together.
     */
    @JvmField
    val lambda17: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(362342477, false) { scope: RowScope, composer: Composer, changed: Int ->
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    362342477,
                    changed,
                    -1,
                    "com.lanvavo.detector.ui.ComposableSingletons\$AdminScreenKt.lambda-17.<anonymous> (AdminScreen.kt:272)",
                )
            }
            Text("\u0421\u043a\u0440\u044b\u0442\u044c")
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda18: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(233623697, false, AdminScreenLambda10) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda19: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1966928822, false, AdminScreenLambda11) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda20: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(262294081, false, AdminScreenLambda13) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda21: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-526250651, false, AdminScreenLambda14) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda22: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1404112209, false, AdminScreenLambda15) as (RowScope, Composer, Int) -> Unit

    @JvmField
    val lambda23: (Composer, Int) -> Unit = composableLambdaInstance(-1878774586, false, AdminScreenLambda16) as (Composer, Int) -> Unit

    @JvmField
    val lambda24: (Composer, Int) -> Unit = composableLambdaInstance(1969670909, false, AdminScreenLambda17) as (Composer, Int) -> Unit
}
