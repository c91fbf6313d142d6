/*
 * Shows a full-screen dark splash with a waving three-stripe flag, a title and a subtitle, then
 * calls onDone once SPLASH_DURATION_MS has passed. A LaunchedEffect runs the timer, while an
 * infinite transition produces a phase value. The Canvas reads that phase on every frame to shift
 * each vertical column of the flag up or down. If the splash leaves composition before the delay
 * ends, the coroutine is cancelled and onDone is not called.
 */
package com.lanvavo.detector.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.sin

private const val SPLASH_DURATION_MS = 5000L
private const val SPLASH_SUBTITLE = "Гражданское оповещение об угрозе БПЛА"
private const val SPLASH_TITLE = "Берегите себя"

@Composable
fun SplashScreen(onDone: () -> Unit) {
    // Keyed on Unit, so recompositions reuse the running timer instead of restarting the 5000 ms
    // delay.
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        onDone()
    }

    // Бесконечная фаза для плавной синусоидальной анимации флага
    val infinite = rememberInfiniteTransition(label = "flag")
    // The phase rises linearly from 0 to 2π every 1600 ms, then Restart jumps it back to 0.
    // Because sin has a period of 2π, the jump leaves no visible break in the wave.
    val phase by infinite.animateFloat(
        initialValue = 0f,
        targetValue = (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(1600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "phase",
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B1220)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .height(200.dp),
            ) {
                val w = size.width
                // The flag height is two thirds of the canvas width, so a 300 px width gives a 200
                // px flag. marginY then centres the flag vertically in the 200 dp canvas.
                val flagH = w * 2f / 3f
                val marginY = (size.height - flagH) / 2f
                val columns = 64
                // The flag is drawn as 64 separate columns so that each one can get its own
                // vertical offset. A 300 px width gives columns about 4.69 px wide.
                val colW = w / columns
                // Амплитуда колыхания флага
                val amp = flagH * 0.07f
                val stripeH = flagH / 3f

                for (i in 0 until columns) {
                    val x = i * colW
                    // Синусоидальный «всплеск» по вертикали с сдвигом фазы,
                    // создаёт плавную иллюзию колыхания ткани на ветру
                    val dy = sin(phase + i * 0.35f) * amp
                    val y = marginY + dy
                    drawRect(
                        color = FlagWhite,
                        topLeft = Offset(x, y),
                        size = Size(colW + 1f, stripeH),
                    )
                    // The stripes stack downward from the same shifted y, one stripeH apart, so
                    // all three stay aligned within a column.
                    drawRect(
                        color = FlagBlue,
                        topLeft = Offset(x, y + stripeH),
                        size = Size(colW + 1f, stripeH),
                    )
                    drawRect(
                        color = FlagRed,
                        topLeft = Offset(x, y + 2 * stripeH),
                        size = Size(colW + 1f, stripeH),
                    )
                }
            }

            Spacer(Modifier.size(28.dp))

            Text(
                text = SPLASH_TITLE,
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.size(6.dp))
            Text(
                text = SPLASH_SUBTITLE,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.82f),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 32.dp),
            )
        }
    }
}

private val FlagWhite = Color(0xFFFFFFFF)
private val FlagBlue = Color(0xFF0039A6)
private val FlagRed = Color(0xFFD52B1E)
