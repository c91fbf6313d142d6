/*
 * Turns an Aircraft into a square map-marker bitmap: classify picks a Shape from ground, emergency
 * and VIP flags and then from keywords in the type profile, and colorFor maps that Shape, plus the
 * threat level, to a fill color. makeIcon sizes the bitmap from display density and builds three
 * paints. It then sends the canvas to one draw routine per Shape, most of them wrapped in
 * drawWithRotation so the silhouette points along the track. All silhouettes are drawn nose-up
 * around the centre with sizes as fractions of one radius r, and several reuse drawHeavy as a
 * base. makeAirportIcon follows the same sizing steps for a fixed, unrotated base marker.
 */
package com.lanvavo.detector.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.lanvavo.detector.data.Aircraft
import com.lanvavo.detector.data.AircraftTypeProfile

/**
 * Renders a top-down aircraft silhouette onto a [Bitmap] used as a map marker.
 * Shape and color are derived from [Aircraft] state / [AircraftTypeProfile].
 */
object AircraftIconRenderer {

    /**
     * The shape chosen for an aircraft; it selects both the draw routine in makeIcon and, for
     * EMERGENCY, VIP, CIVILIAN and GROUND, a fixed color in colorFor.
     */
    private enum class Shape {
        EMERGENCY,        // red diamond with exclamation mark
        DRONE,            // Global Hawk / RQ-4 / MQ-9
        SPYPLANE,         // U-2 / Dragon Lady — long slender body
        BOMBER,           // B-52 — wide swept wing
        FIGHTER,          // F-22 / F-35 / Typhoon — delta arrow
        AWACS,            // E-3 — transport base + large rotodome
        SIGINT,           // RC-135 / Rivet Joint — transport base + dorsal sensor lines
        TANKER,           // KC-135 / KC-46 / Voyager — transport base + trailing probe
        HEAVY_TRANSPORT,  // C-17 / C-5 / C-130 / A400M
        MARITIME,         // P-8 Poseidon / P-3 / Atlantique
        VIP,              // purple beacon for VIP/government
        CIVILIAN,         // neutral airliner shape (low alpha)
        GROUND,           // small static marker for on_ground=true
    }

    /**
     * Flag checks run before any keyword matching and in a fixed order. An aircraft that is on the
     * ground and also in emergency therefore gets the grey GROUND circle, not the red diamond.
     */
    private fun classify(aircraft: Aircraft): Shape {
        if (aircraft.onGround) return Shape.GROUND
        if (aircraft.isEmergency) return Shape.EMERGENCY
        if (aircraft.isVip) return Shape.VIP

        // With no type profile this string is a single space, so no keyword matches and the result
        // depends only on isMilitary. Lowercasing lets mixed-case type names such as "KC-135"
        // match the lowercase keywords.
        val name = (aircraft.typeProfile?.typeName.orEmpty() + " " + aircraft.typeProfile?.role.orEmpty())
            .lowercase()

        // Matching is by substring on type name plus role ("u-2" only at a word's start, so Su-24
        // and Tu-22 are not spyplanes), and the first branch that matches decides. Moving a branch
        // changes the result for names containing keywords from more than one group.
        return when {
            name.contains("global hawk") || name.contains("rq-4") || name.contains("mq-9") ||
                name.contains("бла") || name.contains("беспилотн") -> Shape.DRONE
            // The regex needs a word boundary before "u-2": "u-2 dragon lady" matches, but "su-24"
            // does not, because the letter before the u prevents a boundary.
            name.contains(Regex("\\bu-2")) || name.contains("dragon lady") -> Shape.SPYPLANE
            name.contains("b-52") || name.contains("стратегический бомбард") || name.contains("бомбардиров") -> Shape.BOMBER
            name.contains("rc-135") || name.contains("rivet joint") || name.contains("airseeker") ||
                name.contains("sigint") || (name.contains("разведк") && !name.contains("морск")) -> Shape.SIGINT
            name.contains("e-3") || name.contains("sentry") || name.contains("ДРЛО") || name.contains("дрло") || name.contains("awacs") -> Shape.AWACS
            name.contains("f-22") || name.contains("f-15") || name.contains("f-16") ||
                name.contains("f-35") || name.contains("typhoon") || name.contains("eurofighter") ||
                name.contains("истребитель") -> Shape.FIGHTER
            // Because this branch comes before HEAVY_TRANSPORT, a name such as "a330 voyager"
            // matches both "voyager" and "a330" and becomes TANKER.
            name.contains("kc-46") || name.contains("kc-135") || name.contains("voyager") ||
                name.contains("заправщик") || name.contains("tanker") -> Shape.TANKER
            name.contains("p-8") || name.contains("p-3") || name.contains("poseidon") || name.contains("atlantique") ||
                name.contains("морск") || name.contains("патруль") -> Shape.MARITIME
            name.contains("c-17") || name.contains("c-5") || name.contains("c-130") ||
                name.contains("a400m") || name.contains("a330") || name.contains("globemaster") ||
                name.contains("hercules") || name.contains("atlas") || name.contains("транспорт") -> Shape.HEAVY_TRANSPORT
            // A military aircraft whose name matched no keyword group still gets the FIGHTER
            // arrow, colored by its threat level.
            aircraft.isMilitary -> Shape.FIGHTER
            else -> Shape.CIVILIAN
        }
    }

    /**
     * Shapes colored by the flag or civilian state get a fixed color whatever their threat level;
     * every other shape takes its color from the profile's threat level.
     */
    private fun colorFor(shape: Shape, aircraft: Aircraft): Int = when (shape) {
        Shape.EMERGENCY -> Color.parseColor("#FF1744")   // bright red
        Shape.VIP       -> Color.parseColor("#8E24AA")   // purple
        Shape.CIVILIAN  -> Color.parseColor("#FFFFFF")
        Shape.GROUND    -> Color.parseColor("#9E9E9E")
        // All other shapes are colored by threat level
        else -> when (aircraft.typeProfile?.threatLevel) {
            // Used as an expression, this when must cover every ThreatLevel constant plus null.
            // Adding a level to the enum will not compile until a branch is added here.
            AircraftTypeProfile.ThreatLevel.CRITICAL -> Color.parseColor("#D50000")
            AircraftTypeProfile.ThreatLevel.HIGH     -> Color.parseColor("#FF6F00")   // deep orange
            AircraftTypeProfile.ThreatLevel.MEDIUM   -> Color.parseColor("#F9A825")   // amber
            AircraftTypeProfile.ThreatLevel.LOW      -> Color.parseColor("#558B2F")   // olive green
            null                                     -> Color.parseColor("#D50000")   // critical default
        }
    }

    /**
     * Build a [Drawable] for the given [aircraft], at least 28 px square.
     * The bitmap is created fresh on every call.
     */
    fun makeIcon(ctx: Context, aircraft: Aircraft): Drawable {
        // Targets 34 dp converted to pixels, with a floor of 28 px. At density 2.0 this gives 68
        // px; at density 0.75, 25.5 truncates to 25 and is raised to 28.
        val size = (34f * ctx.resources.displayMetrics.density).toInt().coerceAtLeast(28)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val cx = size / 2f
        val cy = size / 2f
        // The half-size is 1.2 r, so shapes that stay within r of the centre, plus a little
        // stroke, fit inside the bitmap. At 68 px, r ≈ 28.33 and the half-size is 34.
        val r  = size / 2.4f

        val shape = classify(aircraft)
        val fillColor = colorFor(shape, aircraft)
        val outlineColor = Color.parseColor("#101010")
        // The track is in degrees and a missing one becomes 0, so the nose points straight up.
        val heading = (aircraft.trueTrack ?: 0.0).toFloat()

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fillColor
            style = Paint.Style.FILL
        }
        // Each draw routine fills a path first and then strokes it with this paint, so the dark 2
        // px edge sits on top of the fill.
        val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = outlineColor
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
        // White accent used for dots, stars and the exclamation mark; it is drawn after the fill
        // so it stays visible.
        val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        // EMERGENCY, VIP and GROUND are drawn without rotation because their symbols have no nose.
        // Every other shape is rotated to the heading.
        when (shape) {
            Shape.EMERGENCY -> drawEmergency(canvas, cx, cy, r, fillPaint, outlinePaint, highlightPaint)
            Shape.DRONE     -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawDrone(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.SPYPLANE  -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawSpyplane(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.BOMBER    -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawBomber(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.FIGHTER   -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawFighter(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.AWACS     -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawAwacs(it, cx, cy, r, fillPaint, outlinePaint, highlightPaint) }
            Shape.SIGINT    -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawSigint(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.TANKER    -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawTanker(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.HEAVY_TRANSPORT -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawHeavy(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.MARITIME  -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawMaritime(it, cx, cy, r, fillPaint, outlinePaint, highlightPaint) }
            Shape.VIP       -> drawVip(canvas, cx, cy, r, fillPaint, outlinePaint, highlightPaint)
            Shape.CIVILIAN  -> drawWithRotation(canvas, cx, cy, heading, fillPaint, outlinePaint) { drawCivilian(it, cx, cy, r, fillPaint, outlinePaint) }
            Shape.GROUND    -> drawGround(canvas, cx, cy, r, fillPaint, outlinePaint)
        }

        return BitmapDrawable(ctx.resources, bitmap)
    }

    /**
     * Rotates the canvas clockwise by heading degrees about the centre, runs the block, then
     * restores. With heading 90, a nose drawn at (cx, cy − r) ends up at (cx + r, cy). Being
     * inline, it creates no lambda object per icon.
     */
    private inline fun drawWithRotation(
        canvas: Canvas, cx: Float, cy: Float, heading: Float,
        fill: Paint, outline: Paint, block: (Canvas) -> Unit
    ) {
        // save and restore bracket the rotation so it does not carry over to any drawing done
        // later on the same canvas.
        canvas.save()
        canvas.rotate(heading, cx, cy)
        block(canvas)
        canvas.restore()
    }

    // ── Fighter (F-22 / F-35 top-down, delta arrow) ─────────────────────────

    private fun drawFighter(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The four-point outline runs nose, left wing tip, tail notch, right wing tip. The notch
        // at 0.35 r lies above the tips at 0.7 r, which cuts the V into the back of the arrow. At
        // r ≈ 28.33, the tips sit ±15.6 px out and 19.8 px below centre.
        val noseTipY = cy - r
        val wingTipY = cy + r * 0.7f
        val wingSpan = r * 0.55f
        val tailEndY = cy + r * 0.35f

        val path = Path().apply {
            moveTo(cx, noseTipY)
            lineTo(cx - wingSpan, wingTipY)
            lineTo(cx, tailEndY)
            lineTo(cx + wingSpan, wingTipY)
            close()
        }
        c.drawPath(path, fill)
        c.drawPath(path, outline)
    }

    // ── Bomber (B-52 swept wing) ────────────────────────────────────────────

    private fun drawBomber(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The seven-point outline widens to nearly r at the wing tips, pinches in to ±0.3 r, then
        // flares out to a tail ±0.45 r wide at the bottom.
        val noseTipY = cy - r
        val wingTipY = cy + r * 0.55f
        val wingSpan = r * 0.95f
        val tailEndY = cy + r * 0.9f

        // Whole outline: wings, fuselage and tail
        val body = Path().apply {
            moveTo(cx, noseTipY)            // nose
            lineTo(cx - wingSpan, wingTipY)   // left wing tip
            lineTo(cx - r * 0.3f, cy + r * 0.25f)
            lineTo(cx - r * 0.45f, tailEndY)   // left tail tip
            lineTo(cx + r * 0.45f, tailEndY)   // right tail tip
            lineTo(cx + r * 0.3f, cy + r * 0.25f)
            lineTo(cx + wingSpan, wingTipY)   // right wing tip
            close()
        }
        c.drawPath(body, fill)
        c.drawPath(body, outline)
    }

    // ── Heavy transport (C-17 / C-5 / A400M) ────────────────────────────────

    private fun drawHeavy(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The base silhouette has three overlapping pieces drawn in order: the wing band, then the
        // fuselage over it, then the tailplane over the fuselage's end. Tanker, AWACS, SIGINT and
        // maritime icons draw their extras on top of it.
        val noseTipY = cy - r * 0.9f
        val bodyRight = cx + r * 0.18f
        val bodyLeft = cx - r * 0.18f
        val engineSpan = r * 0.95f
        val tailBot = cy + r * 0.78f

        // Main wings
        val wings = Path().apply {
            // The wing band is a rectangle ±0.95 r wide, running from just above centre to 0.2 r
            // below it.
            moveTo(cx - engineSpan, cy - r * 0.05f)
            lineTo(cx + engineSpan, cy - r * 0.05f)
            lineTo(cx + engineSpan, cy + r * 0.2f)
            lineTo(cx - engineSpan, cy + r * 0.2f)
            close()
        }
        c.drawPath(wings, fill)
        c.drawPath(wings, outline)

        // Fuselage
        val fuselage = Path().apply {
            // The fuselage widens slightly from ±0.15 r at the nose to ±0.18 r at 0.8 r below
            // centre.
            moveTo(cx - r * 0.15f, noseTipY)
            lineTo(cx + r * 0.15f, noseTipY)
            lineTo(bodyRight, cy + r * 0.8f)
            lineTo(bodyLeft, cy + r * 0.8f)
            close()
        }
        c.drawPath(fuselage, fill)
        c.drawPath(fuselage, outline)

        // Horizontal tailplane
        val tailplane = Path().apply {
            // The tailplane spans 0.65 r to 0.78 r. It ends just above the fuselage end at 0.8 r,
            // so the fuselage tip still shows below it.
            moveTo(cx - r * 0.4f, cy + r * 0.65f)
            lineTo(cx + r * 0.4f, cy + r * 0.65f)
            lineTo(cx + r * 0.4f, tailBot)
            lineTo(cx - r * 0.4f, tailBot)
            close()
        }
        c.drawPath(tailplane, fill)
        c.drawPath(tailplane, outline)
    }

    // ── Tanker (KC-135 / KC-46 / Voyager — heavy transport + probe) ─────────

    private fun drawTanker(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The base is drawn at full r, so tailBot is cy + 0.78 r and the probe starts exactly
        // there.
        drawHeavy(c, cx, cy, r, fill, outline)
        // Trailing probe (boom/hose) under tail
        val probePaint = Paint(outline).apply { strokeWidth = 3f }
        // The probe reaches 1.05 r below centre, still inside the 1.2 r half-size. Its stroke
        // paint is a copy, so the wider 3 px width does not change the shared outline paint.
        c.drawLine(cx, cy + r * 0.78f, cx, cy + r * 1.05f, probePaint)
    }

    // ── AWACS / ДРЛО (E-3 — heavy transport + large rotodome) ───────────────

    private fun drawAwacs(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint, accent: Paint) {
        // The base is shrunk to 0.85 r, but the dome below uses the unscaled r. At r ≈ 28.33, the
        // dome radius is about 9.1 px and it covers the centre of the narrower wing band.
        drawHeavy(c, cx, cy, r * 0.85f, fill, outline)
        // Large rotodome (radar)
        val domeY = cy - r * 0.05f
        val domeRadius = r * 0.32f
        c.drawCircle(cx, domeY, domeRadius, fill)
        c.drawCircle(cx, domeY, domeRadius, outline)
        // Inner accent dot
        c.drawCircle(cx, domeY, r * 0.08f, accent)
    }

    // ── SIGINT (RC-135 / Rivet Joint — heavy + dorsal array lines) ──────────

    private fun drawSigint(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The base is shrunk to 0.85 r, while the four sensor lines use the full r.
        drawHeavy(c, cx, cy, r * 0.85f, fill, outline)
        // Dorsal sensor array lines
        val arrayPaint = Paint(outline).apply { strokeWidth = 2f }
        // The four lines form mirrored pairs that slant outward and upward from the forward
        // fuselage: an upper pair from ±0.25 r to ±0.55 r, and a shorter lower pair ending at ±0.5
        // r.
        c.drawLine(cx - r * 0.25f, cy - r * 0.55f, cx - r * 0.55f, cy - r * 0.7f, arrayPaint)
        c.drawLine(cx + r * 0.25f, cy - r * 0.55f, cx + r * 0.55f, cy - r * 0.7f, arrayPaint)
        c.drawLine(cx - r * 0.25f, cy - r * 0.25f, cx - r * 0.5f, cy - r * 0.35f, arrayPaint)
        c.drawLine(cx + r * 0.25f, cy - r * 0.25f, cx + r * 0.5f, cy - r * 0.35f, arrayPaint)
    }

    // ── Drone / UAV (Global Hawk top-down) ─────────────────────────────────

    private fun drawDrone(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The wings reach ±1.05 r, wider than the body is long, and are drawn before the fuselage
        // so the fuselage outline stays on top.
        val noseY = cy - r * 0.9f
        val tailY = cy + r * 0.7f
        val wingSpan = r * 1.05f
        val wingY = cy + r * 0.08f

        // Long skinny fuselage
        val fuselage = Path().apply {
            moveTo(cx - r * 0.1f, noseY)
            lineTo(cx + r * 0.1f, noseY)
            lineTo(cx + r * 0.12f, tailY)
            lineTo(cx - r * 0.12f, tailY)
            close()
        }

        // Long thin wings
        val wings = Path().apply {
            moveTo(cx - wingSpan, wingY)
            lineTo(cx + wingSpan, wingY)
            lineTo(cx + wingSpan, cy + r * 0.18f)
            lineTo(cx - wingSpan, cy + r * 0.18f)
            close()
        }
        c.drawPath(wings, fill)
        c.drawPath(wings, outline)
        c.drawPath(fuselage, fill)
        c.drawPath(fuselage, outline)

        // Single V-tail
        val tailFin = Path().apply {
            // Two mirrored triangles meet at cy + 0.55 r and splay out to ±0.3 r, forming a
            // V-shaped tail.
            moveTo(cx, cy + r * 0.55f)
            lineTo(cx - r * 0.3f, cy + r * 0.85f)
            lineTo(cx - r * 0.18f, tailY)
            close()
        }
        c.drawPath(tailFin, fill)
        c.drawPath(tailFin, outline)

        val tailFin2 = Path().apply {
            moveTo(cx, cy + r * 0.55f)
            lineTo(cx + r * 0.3f, cy + r * 0.85f)
            lineTo(cx + r * 0.18f, tailY)
            close()
        }
        c.drawPath(tailFin2, fill)
        c.drawPath(tailFin2, outline)
    }

    // ── Spyplane (U-2 top-down — long thin body, long wings) ────────────────

    private fun drawSpyplane(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // The wings reach ±1.1 r, the widest of all the silhouettes, but still inside the 1.2 r
        // half-size.
        val noseY = cy - r * 0.95f
        val tailY = cy + r * 0.85f
        val wingSpan = r * 1.1f
        val wingY = cy + r * 0.02f

        // Long gliding fuselage
        val fuselage = Path().apply {
            // A five-point fuselage: a sharp nose at 0.95 r above centre, shoulders ±0.08 r at 0.9
            // r, then a nearly straight body down to ±0.1 r at the tail.
            moveTo(cx, noseY)
            lineTo(cx + r * 0.08f, cy - r * 0.9f)
            lineTo(cx + r * 0.1f, tailY)
            lineTo(cx - r * 0.1f, tailY)
            lineTo(cx - r * 0.08f, cy - r * 0.9f)
            close()
        }

        // Very long wings (high aspect ratio glider)
        val wings = Path().apply {
            // The wing band is only 0.08 r thick, which gives the very thin, high-aspect look.
            moveTo(cx - wingSpan, wingY)
            lineTo(cx + wingSpan, wingY)
            lineTo(cx + wingSpan, cy + r * 0.1f)
            lineTo(cx - wingSpan, cy + r * 0.1f)
            close()
        }
        c.drawPath(wings, fill)
        c.drawPath(wings, outline)
        c.drawPath(fuselage, fill)
        c.drawPath(fuselage, outline)

        // Small tailplane
        val tail = Path().apply {
            moveTo(cx - r * 0.4f, cy + r * 0.65f)
            lineTo(cx + r * 0.4f, cy + r * 0.65f)
            lineTo(cx + r * 0.4f, cy + r * 0.72f)
            lineTo(cx - r * 0.4f, cy + r * 0.72f)
            close()
        }
        c.drawPath(tail, fill)
        c.drawPath(tail, outline)
    }

    // ── Maritime (P-8 Poseidon / P-3) — heavy + row of sensor dots ──────────

    private fun drawMaritime(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint, accent: Paint) {
        // The base is shrunk to 0.85 r, so its wing band spans roughly cy − 0.04 r to cy + 0.17 r.
        // The dots at cy + 0.15 r therefore sit on the lower part of the wings.
        drawHeavy(c, cx, cy, r * 0.85f, fill, outline)
        // Four accent dots across the wings
        val y = cy + r * 0.15f
        // The dots sit at ±0.25 r and ±0.55 r, inside the scaled wing span of about ±0.81 r.
        c.drawCircle(cx - r * 0.55f, y, r * 0.1f, accent)
        c.drawCircle(cx - r * 0.25f, y, r * 0.1f, accent)
        c.drawCircle(cx + r * 0.25f, y, r * 0.1f, accent)
        c.drawCircle(cx + r * 0.55f, y, r * 0.1f, accent)
    }

    // ── VIP / Government beacon ─────────────────────────────────────────────

    private fun drawVip(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint, accent: Paint) {
        // Circle outline + accent star
        c.drawCircle(cx, cy, r * 0.85f, fill)
        // The star is drawn after both circle passes so the stroke cannot cover it.
        c.drawCircle(cx, cy, r * 0.85f, outline)

        // 5-point accent star in middle
        val starPath = Path()
        val outer = r * 0.55f
        val inner = r * 0.25f
        // Ten vertices alternate between the outer and inner radii, giving five points and five
        // notches.
        for (i in 0 until 10) {
            // Vertices are 36° apart, starting at −90° so that vertex 0, an outer point, sits
            // straight above centre. At r ≈ 28.33 the outer radius is about 15.6 px and the inner
            // about 7.1 px.
            val angle = i * Math.PI / 5 - Math.PI / 2
            val rad = if (i % 2 == 0) outer else inner
            val x = cx + (rad * Math.cos(angle)).toFloat()
            val y = cy + (rad * Math.sin(angle)).toFloat()
            if (i == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
        c.drawPath(starPath, accent)
    }

    // ── Civilian airliner ───────────────────────────────────────────────────

    private fun drawCivilian(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // A copy of the fill with alpha 180 of 255 makes the airliner partly transparent while the
        // shared fill paint keeps its opacity.
        val translucent = Paint(fill).apply { alpha = 180 }
        val noseY = cy - r * 0.75f
        val wingTipY = cy + r * 0.55f
        val wingSpan = r * 0.45f
        val tailEndY = cy + r * 0.25f

        val airliner = Path().apply {
            // Same arrow layout as the fighter but smaller: the nose is at 0.75 r and the tips at
            // ±0.45 r.
            moveTo(cx, noseY)
            lineTo(cx - wingSpan, wingTipY)
            lineTo(cx, tailEndY)
            lineTo(cx + wingSpan, wingTipY)
            close()
        }
        c.drawPath(airliner, translucent)
        c.drawPath(airliner, outline)
    }

    // ── Ground / static marker ──────────────────────────────────────────────

    private fun drawGround(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint) {
        // A plain circle of 0.55 r with no heading, because GROUND is drawn outside
        // drawWithRotation.
        c.drawCircle(cx, cy, r * 0.55f, fill)
        c.drawCircle(cx, cy, r * 0.55f, outline)
    }

    // ── Emergency marker ────────────────────────────────────────────────────

    private fun drawEmergency(c: Canvas, cx: Float, cy: Float, r: Float, fill: Paint, outline: Paint, accent: Paint) {
        // Diamond shape with exclamation-mark accent
        val diamond = Path().apply {
            // The diamond is 2 r tall and 1.7 r wide. Its top and bottom points touch the full
            // radius while the sides stop at 0.85 r.
            moveTo(cx, cy - r)
            lineTo(cx + r * 0.85f, cy)
            lineTo(cx, cy + r)
            lineTo(cx - r * 0.85f, cy)
            close()
        }
        c.drawPath(diamond, fill)
        c.drawPath(diamond, outline)

        // Exclamation mark white
        val stem = Paint(accent).apply {
            // The stem width scales with r, about 5.1 px at r ≈ 28.33, and round caps soften the
            // ends of the line.
            strokeWidth = r * 0.18f
            strokeCap = Paint.Cap.ROUND
        }
        // The stem runs from 0.45 r above centre to 0.2 r below it. The dot at 0.55 r below leaves
        // a gap, forming the exclamation mark.
        c.drawLine(cx, cy - r * 0.45f, cx, cy + r * 0.2f, stem)
        c.drawCircle(cx, cy + r * 0.55f, r * 0.12f, accent)
    }

    // ── Airport/base marker ─────────────────────────────────────────────────

    fun makeAirportIcon(ctx: Context): Drawable {
        // Same density scaling as makeIcon, but targeting 28 dp with a 24 px floor. At density 2.0
        // this gives 56 px and r ≈ 23.3.
        val size = (28f * ctx.resources.displayMetrics.density).toInt().coerceAtLeast(24)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val cx = size / 2f
        val cy = size / 2f
        val r = size / 2.4f

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1976D2"); style = Paint.Style.FILL }
        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#101010"); style = Paint.Style.STROKE; strokeWidth = 2f }
        val accent = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.FILL }

        // The base marker is never rotated: a blue disc with a dark ring, and a white bar across
        // it 1.3 r long and 0.24 r tall.
        canvas.drawCircle(cx, cy, r, fill)
        canvas.drawCircle(cx, cy, r, outline)

        // Horizontal runway dash
        canvas.drawRect(cx - r * 0.65f, cy - r * 0.12f, cx + r * 0.65f, cy + r * 0.12f, accent)

        // Each call allocates a new bitmap, just as makeIcon does.
        return BitmapDrawable(ctx.resources, bitmap)
    }
}
