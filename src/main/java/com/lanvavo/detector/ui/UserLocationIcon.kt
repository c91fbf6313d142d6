/*
 * Builds the user-position marker by painting onto a new square ARGB bitmap on each call. It draws
 * a filled circle, a white ring over its edge and a small white centre dot. The bitmap is then
 * wrapped in a BitmapDrawable tied to the context's resources.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Иконка местоположения пользователя: синий кружок с белой обводкой и белой точкой в центре.
 */
object UserLocationIcon {
    fun make(ctx: Context): Drawable {
        val sizeDp = 28
        // Converts 28 dp to pixels, truncated and kept at least 24 px. Density 3 gives 84 px,
        // while density 0.75 gives 21 px, which is raised to 24.
        val sizePx = (sizeDp * ctx.resources.displayMetrics.density)
            .toInt().coerceAtLeast(24)
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)

        val cx = sizePx / 2f
        val cy = sizePx / 2f
        // Dividing by 2.4 instead of 2 leaves a margin for the stroke. For 84 px the radius is 35,
        // leaving 7 px for the 4 px ring, which extends half its width outside the circle.
        val radius = sizePx / 2.4f

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#1976D2")
            style = Paint.Style.FILL
        }
        c.drawCircle(cx, cy, radius, fill)

        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        c.drawCircle(cx, cy, radius, stroke)

        // Маленькая белая точка в центре
        val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        // The dot radius is a seventh of the bitmap size, for example 12 px on an 84 px icon.
        c.drawCircle(cx, cy, sizePx / 7f, dot)

        return BitmapDrawable(ctx.resources, bmp)
    }
}
